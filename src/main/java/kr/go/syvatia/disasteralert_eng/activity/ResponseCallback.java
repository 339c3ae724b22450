/*
 * Completes the cookie request that ActivityWeb2 sends for http pages. Cookies from the response
 * go into the WebView's CookieManager, then the page loads again on the main thread; a failure
 * shows a toast and still reloads the page.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback implements Callback{
    private final ActivityWeb2 activity;
    private final String url;

    public ResponseCallback(ActivityWeb2 activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Each Set-Cookie header is stored under the fixed host, and flush writes the cookies to
        // storage before the reload.
        for (String cookie : response.headers("Set-Cookie")) {
            CookieManager.getInstance().setCookie("http://mepv2.safekorea.go.kr", cookie);
        }
        CookieManager.getInstance().flush();
        // Only the headers are used; closing releases the connection for reuse.
        response.close();

        // OkHttp runs callbacks on a background thread, while the WebView may only be used on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(() ->
                ActivityWeb2.getWebView(activity).loadUrl(url));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(activity, "Network connectivity is unstable.", Toast.LENGTH_SHORT).show();
            ActivityWeb2.getWebView(activity).loadUrl(url);
        });
    }
}
