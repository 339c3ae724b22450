package app.http;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

import app.disaster.data.LocationDetailLoader;

import u5.b0_2;
import u5.d0_2;
import u5.e_2;
import u5.f_2;
import u5.z_2;

public class OkHttpRequester {
    /**
     * Created lazily on the first getInstance call; every caller then shares one client.
     */
    public static OkHttpRequester instance;
    public z_2 client;

    public OkHttpRequester() {
        this.client = new z_2();
    }

    public static OkHttpRequester getInstance() {
        if (instance == null) {
            instance = new OkHttpRequester();
        }
        return instance;
    }

    public interface ResultListener {
        void onSuccess(LocationDetailLoader result, Activity activity);
        void onFailure(Throwable throwable);
    }

    public final void enqueueRequest(b0_2 request, ResultListener listener, Activity activity) {
        client.u(request).f(new f_2() {
            @Override
            public void a(e_2 call, d0_2 response) {
                // Only a value of 200 from s() reads the body. Any other value goes to onFailure
                // with that value in the message.
                if (response.s() == 200) {
                    try (InputStream inputStream = response.f().f();
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        LocationDetailLoader resultObject = new LocationDetailLoader(result.toString());
                        Log.d("OKHTTP", "onResponse() responseMessage : "+resultObject.getMessage());
                        // Failures from parsing or from onSuccess itself are reported through
                        // onFailure.
                        listener.onSuccess(resultObject, activity);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    } finally {
                        Log.d("OKHTTP", "Job Done onResponse code : "+ response.s());
                        response.close();
                    }
                } else {
                    listener.onFailure(new Throwable("onResponse code : "+ response.s()));
                    Log.d("OKHTTP", "response close with"+ response.s() );
                    response.close();
                }
            }

            @Override
            public void b(e_2 call, IOException e) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * Blocks the calling thread until one callback counts the latch down; if neither runs, it
     * waits indefinitely.
     */
    public final void executeBlocking(b0_2 request, ResultListener listener, Activity activity) {
        CountDownLatch latch = new CountDownLatch(1);
        // An array and a builder, because anonymous classes can capture only effectively final
        // locals.
        StringBuilder result = new StringBuilder();
        IOException[] errorHolder = new IOException[1];

        client.u(request).f(new f_2() {
            @Override
            public void b(e_2 call, IOException e) {
                errorHolder[0] = e;
                latch.countDown();
            }
            @Override
            public void a(e_2 call, d0_2 response) {
                // Unlike enqueueRequest, the body is read whatever s() returns.
                try (InputStream inputStream = response.f().f();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    errorHolder[0] = e;
                } finally {
                    latch.countDown();
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // After an interrupt, execution continues and onSuccess receives whatever had been
            // read, possibly nothing.
            e.printStackTrace();
        }

        IOException error = errorHolder[0];
        // An IOException is only printed; the listener gets no call in that case.
        if (error != null) {
            error.printStackTrace();
        } else {
            LocationDetailLoader resultObject = new LocationDetailLoader(result.toString());
            listener.onSuccess(resultObject, activity);
        }
    }

    /**
     * Only the URL of httpRequest is sent; its params and method are not used. A null blocking
     * flag throws on unboxing.
     */
    public void makeHttpRequest2(HttpRequest httpRequest, ResultListener listener, Activity activity, Boolean blocking) {
        Log.d("OKHTTP", "makeHttpRequest()");
        b0_2 request = new b0_2.a_2()
                .g(httpRequest.getUrl())
                .a("Cache-control", "no-cache, no-store, must-revalidate")
                .a("Pragma", "no-cache")
                .a("expires", "0")
                .b();

        if (blocking){
            executeBlocking(request, listener, activity);
        }else {
            enqueueRequest(request, listener, activity);
        }
    }
}
