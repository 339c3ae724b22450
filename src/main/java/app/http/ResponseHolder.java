/*
 * Body holder that RequestSubscriber fills and then notifies through onComplete.
 */
package app.http;

public abstract class ResponseHolder {
    public String body;
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public abstract void onComplete();
}
