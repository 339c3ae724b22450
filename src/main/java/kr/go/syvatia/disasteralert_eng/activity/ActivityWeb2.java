/*
 * Shows one web page, given by an intent extra, in a WebView under a title bar whose text is
 * picked by a numeric extra. Before building the screen it applies the app's stored language, or
 * one derived from the device country, to the resources. For http pages, ResponseCallback later
 * copies cookies from a fixed request into the shared CookieManager and reloads the page, reaching
 * the WebView through getWebView. PageWebClient decides which links stay in the WebView, while the
 * back key and the prev button walk the page history before returning to the menu. Pages can read
 * the stored text size through the runNative bridge.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import app.notice.ViewUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

import app.common.AppPrefs;
import app.common.MenuData;
import app.common.ViewResIds;
import app.common.LayoutResIds;
import app.common.StringRes;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * <pre>
 * 웹페이지를 표시하는 액티비티.
 * </pre>
 */
public class ActivityWeb2 extends Activity {
	// [멤버변수]-----------------------------------------------------------
	private TopTitleBar titleBar = null;
	/**
	 * Set in onCreate and null before it, so getWebView only returns a usable view after onCreate
	 * has run.
	 */
	private WebView webView;
	private ProgressBar progressBar;
	

	/**
	 * Static accessor so ResponseCallback, which holds only the activity, can reload the page on
	 * the main thread.
	 */
	public static WebView getWebView(ActivityWeb2 activity) {
		return activity.webView;
	}

	// [초기화]-------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		Log.d("ActivityIndicator", "ActivityWeb2: onCreate");
		super.onCreate(savedInstanceState);
		setContentView(LayoutResIds.activity_web2);
		ViewUtil.adjustRootLayout(findViewById(ViewResIds.mainLayout));

		//언어팩
		App app = (App) getApplicationContext();
		// A locale is applied only when the language flag is set; otherwise the resources keep the
		// device configuration. Every branch below leaves myLocale non-null.
		if(app.isLanguageFlagSet()){
			Locale myLocale = null;
			if("TW".equals(app.getLanguage())){
				// 타이완
				myLocale = Locale.TRADITIONAL_CHINESE;
			}else if("CN".equals(app.getLanguage())){
				// 중국
				myLocale = Locale.SIMPLIFIED_CHINESE;
			}else if("EN".equals(app.getLanguage())){
				// 영어
				myLocale = Locale.ENGLISH;
			}else if("JP".equals(app.getLanguage())){
				// 일본
				myLocale = Locale.JAPAN;
			}else if("VN".equals(app.getLanguage())){
				// 베트남
				myLocale = new Locale("vi", "VN");
				Configuration conf = new Configuration();
				conf.setLocale(myLocale);
			}else if("TH".equals(app.getLanguage())){
				// 태국
				myLocale = new Locale("th", "TH");
				Configuration conf = new Configuration();
				conf.setLocale(myLocale);
			}else if(app.getLanguage() != null && app.getLanguage().isEmpty()){
				// 언어가 설정되지 않은 경우 스마트폰의 국가 설정에 따라 언어 설정
				String smartPhoneLanguage = getResources().getConfiguration().locale.getCountry();
				// Reached only for an empty stored language, not a null one. The device country,
				// not its language, picks the locale, and setLanguage saves the choice so later
				// screens skip this step; e.g. country KR falls to English and stores EN. A null
				// language takes the final English branch and saves nothing.
				if("TW".equals(smartPhoneLanguage)){
					myLocale = Locale.TRADITIONAL_CHINESE;
					app.setLanguage("TW");
				}else if("CN".equals(smartPhoneLanguage)){
					myLocale = Locale.SIMPLIFIED_CHINESE;
					app.setLanguage("CN");
				}else if("JP".equals(smartPhoneLanguage)){
					myLocale = Locale.JAPAN;
					app.setLanguage("JP");
				}else if("VN".equals(smartPhoneLanguage)){
					myLocale = new Locale("vi", "VN");
					Configuration conf = new Configuration();
					conf.setLocale(myLocale);
					app.setLanguage("VN");
				}else if("TH".equals(smartPhoneLanguage)){
					myLocale = new Locale("th", "TH");
					Configuration conf = new Configuration();
					conf.setLocale(myLocale);
					app.setLanguage("TH");
				}else{
					// 그외 스마트폰 언어는 영어로 설정
					myLocale = Locale.ENGLISH;
					app.setLanguage("EN");
				}					
			}else {
				// 그외 언어는 영어로 해놓자
				myLocale = Locale.ENGLISH;
			}
			Log.d("LOCALE", "onCreate: "+myLocale);
			// The chosen locale replaces the resource configuration, so strings read after this,
			// such as the title below, come in that language.
			Configuration conf = new Configuration();
			conf.locale = myLocale;
			getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
		}
		
		
		// A missing extra reads as 0 and shows the PyeongChang title; a key outside 0 to 4 leaves
		// the title empty.
		int titleKey = getIntent().getIntExtra(MenuData.titleKey, 0);
		String title = "";

		if (2 == titleKey)
			title = getResources().getString(StringRes.menu_disaster_alert);
		else if (0 == titleKey)
			title = getResources().getString(StringRes.menu_PyeongChang_2018);
		else if (1 == titleKey)
			title = getResources().getString(StringRes.menu_useful_apps);
		else if (3 == titleKey)
			title = getResources().getString(StringRes.safety_guide);
		else if (4 == titleKey)
			title = getResources().getString(StringRes.privacy_policy);

		titleBar = (TopTitleBar)findViewById(ViewResIds.top_title_bar);
		titleBar.setTitleText(title);
		titleBar.setOnPrevButtonClickListener(prevListener);
		titleBar.setOnHomeButtonClickListener(homeListener);
		
		String url = getIntent().getStringExtra(MenuData.urlKey);

		webView = (WebView)findViewById(ViewResIds.webView);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// Exposes JavaScriptInterface to page scripts as the global runNative, e.g.
		// runNative.getTextSize(); only its @JavascriptInterface methods can be called.
		webView.addJavascriptInterface(new JavaScriptInterface(), "runNative");
		// Every load goes to the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new PageWebClient());
		
		//프로그래스바 세팅
		progressBar = (ProgressBar) findViewById(ViewResIds.progress_horizontal);
		// Progress arrives as 0 to 100; PageWebClient shows the bar when a page starts and hides
		// it when the page finishes.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) { 
				progressBar.setProgress(progress);
			}
		});

		//쿠키 허용 설정
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookies are accepted for this WebView only.
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		// The request is built even for asset urls, but it is sent only for http ones below.
		OkHttpClient okHttpClient = new OkHttpClient();

		Request request = new Request.Builder()
				.url("http://mepv2.safekorea.go.kr/main.do")
				.build();

		if (url != null) {
			webView.loadUrl(url);

			// A web page is loaded twice. It is loaded at once here, and again from ResponseCallback
			// once the fixed request below succeeds or fails. On success, that later load runs
			// after its Set-Cookie headers are in the CookieManager. Asset pages need no cookies
			// and are loaded once. Nothing loads when the url extra is missing.
			if (url.startsWith("http"))
				okHttpClient.newCall(request).enqueue(new ResponseCallback(this, url));
		}
	}

	/**
	 * Back walks the WebView history first. When there is none, the menu is brought forward and
	 * this activity is finished. Other keys, such as volume, keep their usual handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {

				Intent intent = new Intent(this, ActivityMenu.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Chooses between loading a link in the WebView and handing it to another app, and drives the
	 * progress bar's visibility.
	 */
	private class PageWebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (view.canGoBack()) {
				view.loadUrl(url);
				// url을 직접 load함! 따라서 true return함.
				return true;
			}
			// https url은 외부 App에서 열도록 전달
			if( url.length()>5 && "https".equals(url.substring(0, 5)) ){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
												WebResourceRequest request) {
			if(request.isRedirect()) {
				view.loadUrl(request.getUrl().toString());
				return true;
			} else {
				if( request.getUrl().toString().length()>5 && "https".equals(request.getUrl().toString().substring(0, 5)) ){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				}else{
					return false;
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
		                            String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Each error reported here shows its description as a short toast; the page is not
			// retried.
			Toast.makeText(ActivityWeb2.this, description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//쿠키정보 확인용
			Log.d("ActivityWeb","onPageFinished_cookies: "+ CookieManager.getInstance().getCookie(url));
			progressBar.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Takes the same steps as the back key in onKeyDown.
	 */
	private View.OnClickListener prevListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				if(null != ActivityWeb2.this) {
					Intent intent = new Intent(ActivityWeb2.this, ActivityMenu.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * Unlike prev, this does not call finish; if the menu is already in the task, CLEAR_TOP still
	 * removes the activities above it, this one included.
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityWeb2.this, ActivityMenu.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Bridge object registered as runNative. Each call reads the preference again, so a changed
	 * size shows on the next call.
	 */
	public class JavaScriptInterface {

		@JavascriptInterface
		public int getTextSize() {
			// Runs on the WebView's bridge thread, not the main thread.
			return AppPrefs.getWebTextSize(getApplicationContext());
		}
	}
}
