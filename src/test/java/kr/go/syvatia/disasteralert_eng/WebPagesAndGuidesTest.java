package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import androidx.fragment.app.Fragment;

import apiserver.ApiServer;
import app.common.AppPrefs;
import app.common.ArrayRes;
import app.common.MenuData;
import app.common.StringRes;
import app.common.ViewResIds;
import app.notice.NoticeBottomSheetFragment;
import app.ui.SafetyGuideAdapter;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.ActivityWeb;
import kr.go.syvatia.disasteralert_eng.activity.ActivityWeb2;
import kr.go.syvatia.disasteralert_eng.activity.MainTabActivity;
import kr.go.syvatia.disasteralert_eng.activity.VideoActivity;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.SafetyGuideDataSet;

/** Web pages (ActivityWeb2, ActivityWeb), the safety guides, the video player and the notice sheet. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesAndGuidesTest {
	@Rule
	public final ApiStandIn api = new ApiStandIn();
	ApiServer server;

	@Before
	public void start() throws Exception {
		server = api.server;
	}

	void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	ActivityMenu menu() {
		return Robolectric.buildActivity(ActivityMenu.class).setup().get();
	}

	String title(Activity activity) {
		return ((TextView) activity.findViewById(ViewResIds.text_title)).getText().toString();
	}

	@Test
	public void disasterAlertButtonOpensItsPageAfterTheCookieFetch() throws Exception {
		ActivityMenu menu = menu();
		menu.findViewById(ViewResIds.disasterAlterBtn).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityWeb2.class.getName(), next.getComponent().getClassName());
		String url = "http://alerts.example/emgready/disasterBreakingList.do?lang=" + menu.getString(StringRes.locale_lang_code);
		assertEquals(url, next.getStringExtra(MenuData.urlKey));

		ActivityWeb2 web = Robolectric.buildActivity(ActivityWeb2.class, next).setup().get();
		WebView webView = web.findViewById(ViewResIds.webView);
		assertEquals(menu.getString(StringRes.menu_disaster_alert), title(web));
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		for (int i = 0; i < 500 && server.sessions.isEmpty(); i++) idle(1);
		idle(20);
		Map.Entry<String, String> session = server.sessions.entrySet().iterator().next();
		assertEquals(session.getValue(), CookieManager.getInstance().getCookie("http://" + session.getKey()));
		assertNull(ShadowToast.getLatestToast());

		AppPrefs.setWebTextSize(web, 2);
		assertEquals(2, ((ActivityWeb2.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("runNative")).getTextSize());

		// volume keys leave the page open; Back walks the history, then returns to the menu
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(web.isFinishing());
		shadowOf(webView).pushEntryToHistory(url);
		shadowOf(webView).pushEntryToHistory("http://alerts.example/emgready/disasterBreakingView.do");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(ViewResIds.button_home).performClick();
		assertEquals(ActivityMenu.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideCardsOpenTheirAssetPagesWithoutTheCookieFetch() throws Exception {
		ActivityMenu menu = menu();
		menu.findViewById(ViewResIds.btn_safety_guide_1).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals("file:///android_asset" + menu.links[menu.indexes[0]], next.getStringExtra(MenuData.urlKey));

		ActivityWeb2 web = Robolectric.buildActivity(ActivityWeb2.class, next).setup().get();
		assertEquals(menu.getString(StringRes.safety_guide), title(web));
		assertEquals(next.getStringExtra(MenuData.urlKey), shadowOf((WebView) web.findViewById(ViewResIds.webView)).getLastLoadedUrl());
		idle(30);
		assertFalse(server.requests.contains("/main.do"));
		assertTrue(server.sessions.isEmpty());

		menu.findViewById(ViewResIds.safetyGuideBtn).performClick();
		assertEquals("file:///android_asset/mdbs_html/html/mobileWebEng/index.html",
				shadowOf(menu).getNextStartedActivity().getStringExtra(MenuData.urlKey));
	}

	@Test
	public void guidePagesStandAtThePathsTheArraysName() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] titles = activity.getResources().getStringArray(ArrayRes.safety_guide_titles);
		String[] links = activity.getResources().getStringArray(ArrayRes.safety_guide_links);
		assertEquals(titles.length, activity.getResources().getStringArray(ArrayRes.safety_guide_seasons).length);
		assertEquals(titles.length, activity.getResources().getIntArray(ArrayRes.safety_guide_thumbs).length);
		for (int i = 0; i < titles.length; i++) {
			assertTrue(links[i], asset(activity, links[i]).contains("<title>" + titles[i] + "</title>"));
		}
		assertTrue(asset(activity, activity.getString(StringRes.safetyGuide_main_link)).contains("<title>Safety Guide</title>"));
	}

	String asset(Activity activity, String link) throws Exception {
		try (InputStream in = activity.getAssets().open(link.substring(1))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void safetyGuideTabListsTheGuidesWithTheirThumbsAndOpensOne() throws Exception {
		Intent intent = new Intent().putExtra(MenuData.menuIdKey, 2);
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		idle(2);
		ListView list = tab.findViewById(ViewResIds.listview);
		ListAdapter adapter = list.getAdapter();
		String[] titles = tab.getResources().getStringArray(ArrayRes.safety_guide_titles);
		int[] thumbs = tab.getResources().getIntArray(ArrayRes.safety_guide_thumbs);
		assertEquals(titles.length, adapter.getCount());
		View row = null;
		for (int i = 0; i < titles.length; i++) {
			row = adapter.getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(ViewResIds.text_title)).getText().toString());
			int thumb = tab.getResources().getIdentifier(String.format("vod_img_%02d", thumbs[i]), "drawable", tab.getPackageName());
			assertEquals(thumb, shadowOf(row.findViewById(ViewResIds.image_layout).getBackground()).getCreatedFromResId());
		}

		row.findViewById(ViewResIds.baseLayout).performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), next.getComponent().getClassName());
		String[] links = tab.getResources().getStringArray(ArrayRes.safety_guide_links);
		assertEquals("file:///android_asset" + links[titles.length - 1], next.getStringExtra(MenuData.urlKey));

		// a guide with no thumb, bound to the row that showed one, shows none
		((SafetyGuideAdapter) adapter).add(new SafetyGuideDataSet());
		assertNull(adapter.getView(titles.length, row, list).findViewById(ViewResIds.image_layout).getBackground());
	}

	@Test
	public void assetPageShowsProgressAndHandsOtherSchemesOut() throws Exception {
		String url = "file:///android_asset/mdbs_html/html/mobileWebEng/CprForAdults.html";
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, new Intent().putExtra(MenuData.urlKey, url)).setup().get();
		assertEquals(web.getString(StringRes.safety_guide), title(web));
		WebView webView = web.findViewById(ViewResIds.webView);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		ProgressBar progress = web.findViewById(ViewResIds.progress_horizontal);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, progress.getProgress());
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://guide.example/a.html"));
		idle(1);
		assertEquals("http://guide.example/a.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://guide.example/b.html"));
		assertEquals("https://guide.example/b.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, progress.getVisibility());

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:119"));
		Intent out = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("tel:119", out.getDataString());

		web.findViewById(ViewResIds.button_home).performClick();
		assertEquals(ActivityMenu.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		web.findViewById(ViewResIds.button_prev).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void videoPlaysItsUrlUnderAProgressDialog() {
		String url = "rtsp://127.0.0.1/Caption/Caption/CprForAdults.mp4";
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("URL", url)).setup().get();
		assertEquals(url, shadowOf((VideoView) video.findViewById(ViewResIds.videoView)).getVideoURIString());
		// the video's own dialog: a loading dialog of an earlier test's request may show later
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.getOwnerActivity() == video && dialog.isShowing()));
		// a stream that never reports a full buffer: the dialog goes once the video plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.getOwnerActivity() == video && dialog.isShowing()));
		video.findViewById(ViewResIds.closeBtn).performClick();
		assertTrue(video.isFinishing());
	}

	NoticeBottomSheetFragment notice(ActivityMenu menu) {
		for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NoticeBottomSheetFragment && fragment.isAdded()) return (NoticeBottomSheetFragment) fragment;
		}
		return null;
	}

	@Test
	public void noticeSheetShowsOnlyInsideItsWindowUntilHiddenForAWeek() throws Exception {
		assertNull(notice(menu()));

		// the menu reads the date from Calendar.getInstance(): 12 May 2025, inside the window
		try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
			clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2025, Calendar.MAY, 12, 9, 0));
			ActivityMenu menu = menu();
			idle(1);
			NoticeBottomSheetFragment sheet = notice(menu);
			assertNotNull(sheet);
			sheet.getView().findViewById(ViewResIds.button_close).performClick();
			idle(1);
			assertNull(notice(menu));

			menu = menu();
			idle(1);
			notice(menu).getView().findViewById(ViewResIds.button_do_not_show).performClick();
			idle(1);
			assertNull(notice(menu));
			assertNull(notice(menu()));
		}
	}
}
