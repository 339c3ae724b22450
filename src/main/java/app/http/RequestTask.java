package app.http;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kr.go.syvatia.disasteralert_eng.App;

import org.apache.http.client.ClientProtocolException;
import org.apache.james.mime4j.stream.NameValuePair;

import app.scheduler.Schedulers;
import app.widget.LoadingDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

/***
 * Runs the HttpRequest of a RequestSubscriber and emits the response body.
 */
public class RequestTask {

    /**
     * Static accessors let the anonymous source in createSource read this task's fields.
     */
    public static Activity getActivity (RequestTask task){
        return task.activity;
    }

    public static LoadingDialog getProgress(RequestTask task){
        return task.progress;
    }


    public static String getLogTag(RequestTask task){
        return task.logTag;
    }

    /**
     * Tag is the runtime class name, so subclasses log under their own name.
     */
    public String logTag = this.getClass().getName();
    public HttpRequest request = null;
    public ResponseHolder response = null;
    public Activity activity = null;
    public LoadingDialog progress = null;

    public RequestTask(Activity activity) {
        attach(activity);
    }

    /**
     * A null subscriber is ignored and no request runs. The request comes only from a
     * RequestSubscriber; other subscribers reuse whatever request is already set, and null yields
     * no connection. The request is captured for this subscription, so a later subscribe cannot
     * replace it before the io thread sends it.
     */
    public void subscribe(Observer messager) {
        if (messager == null) {
            return;
        }

        if (messager instanceof RequestSubscriber) {
            request = ((RequestSubscriber) messager).getRequest();
        }

        Observable.create(createSource(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .subscribe(messager);
    }

    public ObservableOnSubscribe createSource(final HttpRequest request) {
        return new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                // With no network, nothing is sent and the progress dialog is never shown; a null
                // value is emitted, which RxJava delivers as onError; RequestSubscriber handles it as a cancel.
                if (App.isNetworkAvailable(getActivity(RequestTask.this).getApplicationContext()) == false) {
                    emitter.onNext(null);
                    emitter.onComplete();
                    return;
                }

                if (getProgress(RequestTask.this) != null) {
                    getProgress(RequestTask.this).setShowing(true);
                }

                // performRequest returns null for a missing request, a failed connection, 304 or a
                // read error. It returns the body on 200 and an empty string on any other code.
                try {
                    String result = performRequest(request);
                    emitter.onNext(result);
                } catch (Exception e) {
                    Log.e(getLogTag(RequestTask.this), e.getMessage());
                } finally {
                    // Runs even when emitting throws, so the subscriber always receives onComplete().
                    emitter.onComplete();
                }

                if (getProgress(RequestTask.this) != null) {
                    getProgress(RequestTask.this).dismiss();
                }
            }
        };
    }

    /**
     * Example: [("a","1 2"), ("b", null)] gives "a=1+2&b=". A null value encodes as empty. A null
     * list, or any other failure, returns "", which adds no "?" to a GET URL.
     */
    public final String encodeParameters(List<NameValuePair> parameters) {
        try {
            StringBuilder builder = new StringBuilder();
            for (NameValuePair param : parameters) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
// Encode the name and value using UTF-8
                builder.append(URLEncoder.encode(param.getName(), StandardCharsets.UTF_8.name()));
                builder.append("=");
                builder.append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", StandardCharsets.UTF_8.name()));
            }
            return builder.toString();
        } catch ( UnsupportedEncodingException ex) {
            Log.e(logTag , "encodeParameters encoding not supported" + ex.getMessage());
        } catch (Exception ex) {
            Log.e(logTag , "encodeParameters" + ex.getMessage());
        }
        return "";
    }

    /**
     * The constructor calls this, so activity and progress are set before subscribe runs.
     */
    public final void attach (Activity activity){
        this.activity = activity;
        progress = new LoadingDialog(activity);
        progress.prepare();
    }

    public String performRequest(HttpRequest request) {
        if (request == null) return null;

        HttpURLConnection connection = null;
        try {
            // Methods are compared by value with HttpRequest.GET (0) and POST (1).
            if(request.getMethod()  == HttpRequest.GET){
                String params = encodeParameters(request.getParams());
                if (params.length() > 0) {
                    params = "?" + params;
                }
                Log.i(logTag , "HttpReq GET  url =" + request.getUrl() + params);
                connection = (HttpURLConnection) new URL(request.getUrl() + params).openConnection();

                connection.setRequestMethod("GET");
                // Set the Cache-Control header to disable caching
                connection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                // Set the Pragma header to prevent HTTP/1.0 caching
                connection.setRequestProperty("Pragma", "no-cache");
                // Set the Expires header to a past date
                connection.setRequestProperty("Expires", "0");
            }else if(request.getMethod() == HttpRequest.POST) {
                Log.i(logTag , "HttpReq POST  url =" + request.getUrl());
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // Set the request method to POST
                connection.setRequestMethod("POST");
                // Must be true before getOutputStream, or HttpURLConnection refuses to open the
                // body stream.
                connection.setDoOutput(true);
                // Set the content type to application/x-www-form-urlencoded
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String postData = encodeParameters(request.getParams());
                byte[] postDataBytes = postData.getBytes(StandardCharsets.UTF_8);
                // URLEncoder output is ASCII, so the byte count equals the character count:
                // "a=1+2&b=" sends Content-Length 8.
                connection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                // getOutputStream connects, so the timeouts must be set before it.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try {
                    // Write the POST data to the connection
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(postDataBytes);
                    outputStream.close();
                } catch (IOException e) {
                    // A write failure is only logged; the response code is still read below.
                    Log.e(logTag, "performAsyncTask: IOException", e);
                }
                Log.i(logTag , "HttpReq postData >>   " + postData);
            }

            // Any other method leaves connection null; the failure is logged below
            connection.setConnectTimeout(5000);
            // Both timeouts are in milliseconds, 5 seconds each.
            connection.setReadTimeout(5000);
        } catch (IllegalArgumentException e) {
            Log.e(logTag , "##### IllegalArgumentException ..." + e.getMessage());
        } catch (MalformedURLException e) {
            Log.e(logTag , "##### MalformedURLException ..." + e.getMessage());
        }
        catch (UnsupportedEncodingException e) {
            Log.e(logTag , "##### UnsupportedEncodingException ..." + e.getMessage());
        }
        catch (Exception e) {
            Log.e(logTag , "##### Exception ..." + e.getMessage());
        }

        if (connection == null) return null;

        try {
            StringBuilder responseBuilder = new StringBuilder();
            int responseCode = connection.getResponseCode();

            // A 304 returns null, the same result as a failure, so the subscriber cancels.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED){//304 (Not Modified) — The response has not been modified, so the client can continue to use the same cached version of the response. 
                return null;

            }else if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader( new InputStreamReader(connection.getInputStream()) );
                String inputLine;
                // readLine drops line breaks, so a body of "a\nb" arrives as "ab".
                while ((inputLine = reader.readLine()) != null) {
                    responseBuilder.append(inputLine);
                }
                reader.close();

                Log.d("configLocation", "HttpReq Request url : " + request.getUrl());
                Log.d("configLocation", "HttpReq Request response : " + responseBuilder);
                Log.i(logTag, "HttpReq Response from server:  " + responseBuilder.toString());

            } else {
                // Any code other than 200 or 304 returns an empty string, not null.
                Log.i(logTag, "HttpReq POST request failed with response code " + responseCode);
            }

            return responseBuilder.toString();

        }catch (ClientProtocolException e) {
            Log.e(logTag , "##### ClientProtocolException ..." + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag , "##### IOException ..." + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag , "##### Exception ..." + e.getMessage());
        } finally {
            // Also runs after the returns above, so every path that opened a connection closes it.
            connection.disconnect();
        }

        return null;
    }

}
