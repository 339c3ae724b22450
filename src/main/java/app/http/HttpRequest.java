/*
 * Holds what one call needs: a target URL, a method code (GET or POST below), name/value
 * parameters and the RxJava Disposable of the subscription running it. RequestSubscriber sets the
 * Disposable on subscribe and clears it on release.
 */
package app.http;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import org.apache.james.mime4j.stream.NameValuePair;

public abstract class HttpRequest{
    public String url;
    public int method;
    public ArrayList params = null;
    public Disposable subscription = null;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
        params = new ArrayList();
    }

    /**
     * A null name is dropped. A null value is kept, and RequestTask encodes it as empty, so
     * addParam("q", null) becomes "q=".
     */
    public void addParam(String name, String value) {
        if (name != null) {
            NameValuePair param = new NameValuePair(name, value);
            params.add(param);
        }
    }

    public Disposable getSubscription() {
        return subscription;
    }
    public ArrayList getParams() {
        return this.params;
    }

    public int getMethod() {
        return this.method;
    }

    public String getUrl() {
        return url;
    }
    public void setSubscription(Disposable subscription) {
        this.subscription = subscription;
    }
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * RequestTask compares method against these two codes. Any other value opens no connection.
     */
    final static public int GET = 0;
    final static public int POST = 1;

}
