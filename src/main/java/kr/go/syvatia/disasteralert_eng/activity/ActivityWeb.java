/*
 * Shows the page named by the intent's MenuData.urlKey extra in a WebView, with a progress bar and
 * Back walking the page history. When the app's language flag is set, it first picks a Locale from
 * the stored language code and applies it to the resources. If that code is empty, it takes the
 * Locale from the device country and stores the matching code back. http and https links stay
 * inside the WebView; other schemes are handed to another app through an ACTION_VIEW intent.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import app.notice.ViewUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

import app.common.MenuData;
import app.common.StringRes;
import app.common.ViewResIds;
import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

public class ActivityWeb extends Activity {

    public TopTitleBar titleBar = null;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ActivityIndicator", "ActivityWeb: onCreate");
        super.onCreate(savedInstanceState);
        setContentView(app.common.LayoutResIds.activity_web);

        ViewUtil.adjustRootLayout(this.findViewById(ViewResIds.mainLayout));

        Configuration conf;

        Log.d("LOCALE", "onCreate: onCreate ActivityWeb");
        App eng = (App) getApplicationContext();
        // Without the flag the resources keep their current configuration.
        if (eng.isLanguageFlagSet()) {
            Locale ll;
            if ("TW".equals(eng.getLanguage())) {
                ll = Locale.TRADITIONAL_CHINESE;
            } else if ("CN".equals(eng.getLanguage())) {
                ll = Locale.SIMPLIFIED_CHINESE;
            } else if ("EN".equals(eng.getLanguage())) {
                ll = Locale.ENGLISH;
            } else if ("JP".equals(eng.getLanguage())) {
                ll = Locale.JAPAN;
            } else if ("VN".equals(eng.getLanguage())) {
                ll = new Locale("vi", "VN");
            } else if ("TH".equals(eng.getLanguage())) {
                ll = new Locale("th", "TH");
            } else if (eng.getLanguage() != null && eng.getLanguage().isEmpty()) {
                java.util.Locale deviceLocale = getResources().getConfiguration().locale;
                String country = deviceLocale.getCountry();
                if ("TW".equals(country)) {
                    eng.setLanguage("TW");
                    ll = Locale.TRADITIONAL_CHINESE;
                } else if ("CN".equals(country)) {
                    eng.setLanguage("CN");
                    ll = Locale.SIMPLIFIED_CHINESE;
                } else if("JP".equals(country)){
                    eng.setLanguage("JP");
                    ll = Locale.JAPAN;
                }else if("VN".equals(country)){
                    eng.setLanguage("VN");
                    ll = new Locale("vi", "VN");
                }
                else if("TH".equals(country)){
                    eng.setLanguage("TH");
                    ll = new Locale("th", "TH");
                }else {
                    eng.setLanguage("EN");
                    ll = Locale.ENGLISH;
                }
            } else {
                // A null code or one not listed above falls back to English without changing the
                // stored code.
                ll = Locale.ENGLISH;
            }

            conf = new Configuration();
            conf.locale = ll;
            // Applied before the title text is read, so the title string comes from the chosen
            // locale.
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }

        titleBar = (TopTitleBar) findViewById(ViewResIds.top_title_bar);
        titleBar.setTitleText(getResources().getString(StringRes.safety_guide));
        titleBar.setOnPrevButtonClickListener(closeClickListener);
        titleBar.setOnHomeButtonClickListener(homeClickListener);

        String uri = getIntent().getStringExtra(MenuData.urlKey);

        webView = findViewById(ViewResIds.webView);
        WebSettings mWebSettings = webView.getSettings();
        // LOAD_NO_CACHE makes the WebView fetch pages from the network instead of using its cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled for this WebView only, in addition to first-party
        // cookies.
        mCookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.loadUrl(uri);
        webView.setWebViewClient(new PageWebViewClient());

        progressBar = (ProgressBar) findViewById(ViewResIds.progress_horizontal);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, matching the progress bar's range.
                progressBar.setProgress(newProgress);
            }
        });
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is shown again for each new page and hidden once it finishes.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true after loadUrl marks the link as handled, and the same WebView loads
            // it.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url); // WebView 내에서 처리
                return true;
            } else {
                // ACTION_VIEW 를 Intent-filter로 갖고 있는 앱이 있으면 호출
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // This standard browser extra names this app as the caller.
                intent.putExtra("com.android.browser.application_id",
                        ActivityWeb.this.getPackageName());

                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    System.out.print("Activity not found.");
                    // Returning false lets the WebView try to load the link itself when no app can
                    // open it.
                    return false;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    public View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivityWeb.this, ActivityMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only on the first page does it fall
        // through and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
