/*
 * Sends GET calls with OkHttp and reports the result to a ResultListener. Only the HttpRequest's
 * URL is used, with no-cache headers added. The whole body is read into one string, wrapped in a
 * LocationDetailLoader and passed on. makeHttpRequest builds the Request and then picks one of two
 * paths. enqueueRequest returns at once and reports on OkHttp's callback thread. executeBlocking
 * waits on a latch and reports on the calling thread. Each requester holds one OkHttpClient, and
 * getInstance shares one requester.
 */
package app.http;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

import app.disaster.data.LocationDetailLoader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequester {
    public static OkHttpRequester instance;
    public OkHttpClient client;

    public OkHttpRequester() {
        this.client = new OkHttpClient();
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static OkHttpRequester getInstance() {
        if (instance == null) {
            instance = new OkHttpRequester();
        }
        return instance;
    }

    /**
     * onSuccess gets the parsed body and the Activity that was passed in, unchanged. onFailure
     * gets a transport IOException, a read or parse exception, or a Throwable naming the status
     * code.
     */
    public interface ResultListener {
        void onSuccess(LocationDetailLoader result, Activity activity);
        void onFailure(Throwable throwable);
    }

    /**
     * Returns without waiting. Both listener methods then run on an OkHttp worker thread, not on
     * the Activity's UI thread.
     */
    public final void enqueueRequest(Request request, ResultListener listener, Activity activity) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a value of 200 from code() reads the body. Any other value goes to onFailure
                // with that value in the message.
                if (response.code() == 200) {
                    // Lines are joined with no separator, so a body "a\nb" becomes "ab". The
                    // reader and stream close here, and response.close() in finally releases the
                    // connection.
                    try (InputStream inputStream = response.body().byteStream();
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        LocationDetailLoader resultObject = new LocationDetailLoader(result.toString());
                        Log.d("OKHTTP", "onResponse() responseMessage : "+resultObject.getBody());
                        // If onSuccess itself throws, the catch below also passes that exception
                        // to onFailure.
                        listener.onSuccess(resultObject, activity);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    } finally {
                        Log.d("OKHTTP", "Job Done onResponse code : "+ response.code());
                        response.close();
                    }
                } else {
                    listener.onFailure(new Throwable("onResponse code : "+ response.code()));
                    Log.d("OKHTTP", "response close with"+ response.code() );
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * Enqueues the call and then parks the calling thread until a callback counts the latch down,
     * so the listener runs on the caller's thread after the call ends.
     */
    public final void executeBlocking(Request request, ResultListener listener, Activity activity) {
        // The count is 1 because OkHttp runs exactly one of onFailure or onResponse per call.
        // Counting down happens-before await() returns, so the waiting thread sees result and
        // errorHolder as the callback left them.
        CountDownLatch latch = new CountDownLatch(1);
        StringBuilder result = new StringBuilder();
        // A one-element array lets the anonymous callback store the error, since captured locals
        // must be effectively final.
        IOException[] errorHolder = new IOException[1];

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorHolder[0] = e;
                latch.countDown();
            }
            @Override
            public void onResponse(Call call, Response response) {
                // Unlike enqueueRequest, the body is read whatever code() returns.
                try (InputStream inputStream = response.body().byteStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    errorHolder[0] = e;
                } finally {
                    // Counting down in finally releases the waiting thread even when reading the
                    // body fails.
                    latch.countDown();
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt keeps the thread's interrupt status and goes to onFailure, since the
            // body may still be being read.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            listener.onFailure(e);
            return;
        }

        IOException error = errorHolder[0];
        // An IOException is printed and goes to onFailure.
        if (error != null) {
            error.printStackTrace();
            listener.onFailure(error);
        } else {
            LocationDetailLoader resultObject = new LocationDetailLoader(result.toString());
            listener.onSuccess(resultObject, activity);
        }
    }

    public void makeHttpRequest(HttpRequest httpRequest, ResultListener listener, Activity activity, Boolean blocking) {
        Log.d("OKHTTP", "makeHttpRequest()");
        // The HttpRequest's method and params are ignored, so OkHttp's builder default makes every
        // call a GET to the bare URL.
        Request request = new Request.Builder()
                .url(httpRequest.getUrl())
                .addHeader("Cache-control", "no-cache, no-store, must-revalidate")
                .addHeader("Pragma", "no-cache")
                .addHeader("expires", "0")
                .build();

        // blocking is a Boolean, so a null argument throws NullPointerException when unboxed here.
        if (blocking){
            executeBlocking(request, listener, activity);
        }else {
            enqueueRequest(request, listener, activity);
        }
    }
}
