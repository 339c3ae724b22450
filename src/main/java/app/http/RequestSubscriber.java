/*
 * Observer for the stream that RequestTask builds. On subscribe it stores the Disposable in the
 * HttpRequest. A String body goes into the ResponseHolder, and the RequestHandler is then called.
 * A null value or an error counts as a cancel, which calls the handler with a null response.
 * onComplete and handleCancel both end in release, which disposes the subscription and clears it
 * from the request.
 */
package app.http;

import android.app.Activity;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * onNext routes values: null cancels, a String is handled as the body, and other types are ignored.
 */
public class RequestSubscriber implements Observer {

    public String tag = this.getClass().getName();
    public Disposable subscription = null;
    public HttpRequest request;
    public ResponseHolder response;
    public Activity activity;
    public RequestHandler handler;

    /**
     * handler may be null; handleCancel and handleResponse then skip the callback but still log
     * and release.
     */
    public RequestSubscriber(Activity activity, HttpRequest request, ResponseHolder response, RequestHandler handler) {
        this.activity = activity;
        this.request = request;
        this.response = response;
        this.handler = handler;
    }


    @Override
    public void onSubscribe( Disposable s) {
        subscription = s;
        request.setSubscription(subscription);
        Log.i(tag, "onSubscribe: ");
    }

    @Override
    public void onNext(Object t) {
        if (t == null) {
            handleCancel();
        }
        else if (t instanceof String) {
            handleResponse((String) t);
        }
        else if (t instanceof Integer) {
            Integer returnCode = (Integer) t;
        }
    }

    /**
     * Routing errors through handleCancel means the handler still hears about failures, as a null
     * response.
     */
    @Override
    public void onError( Throwable e) {
        Log.e(tag, "오류 : " + e.getMessage());
        handleCancel();
    }

    @Override
    public void onComplete() {
        Log.i(tag, "Done!");
        release();
    }

    public Disposable getSubscription() {
        return subscription;
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * A null response is the handler's only sign of a cancel or failure.
     */
    public void handleCancel() {
        Log.i(tag, "##### onCancelled...");
        if (handler != null) {
            handler.handle(request, null);
        }
        release();
    }

    /**
     * A null or empty body leaves the holder as it was, so the handler still receives it with any
     * earlier body. If setBody, onComplete or the handler throws, handleCancel runs and the
     * handler is called again with null.
     */
    public void handleResponse(String result) {
        Log.d(tag, "setResponseCallback: " + result);
        Log.d(tag, "setResponseCallback: " + response);

        if (handler == null) return;

        try {
            if (result != null && !result.isEmpty()) {
                response.setBody(result);
                response.onComplete(); // 여기서 어떤 추가로 필요한게 있으면 해준다.
            }
            handler.handle(request, response);
        } catch (Exception e) {
            Log.e(tag, String.valueOf(e.getMessage()));
            handleCancel();
        }
    }
    /**
     * Can run more than once, from onComplete() and from handleCancel; both fields are null-checked.
     */
    public void release() {
        if(subscription != null){
            subscription.dispose();
        }
        if(request != null) {
            request.setSubscription(null);
        }
    }
}
