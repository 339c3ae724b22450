/*
 * Runs the main menu screen: it wires the menu, tab and safety-guide buttons to their
 * destinations, draws a two-slot safety-guide carousel, and on creation registers the device with
 * the push service and sends a user-update request. Requests go through requestTask, and each
 * subscription is also added to pendingRequests until its handler calls unsubscribeRequest; while
 * any remain, onBackPressed ignores back. On a run where the running-app flag in AppPrefs is
 * false, it either joins the default push group or fetches interest locations, whose handler joins
 * one group per region. A language change starts in showLanguageDialog, is applied by
 * LanguageSpinnerListener or LanguageConfirmListener, and ends in restartApp. Clicks routed
 * through onClick are gated on network availability and show popupOverlay when offline.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import app.device.BackPressHandler;
import app.device.CommonUtils;

import app.notice.NoticeBottomSheetFragment;
import app.notice.ViewUtil;

import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.RequestTask;
import app.http.RequestSubscriber;
import app.http.ResponseHolder;

import app.api.InterestLocationListRequest;
import app.api.InterestLocationRemoveRequest;
import app.api.MobileRegisterRequest;

import app.disaster.data.LocationLoader;
import app.disaster.data.ResultLoader;
import app.disaster.data.RetcodeOnlyLoader;

import app.location.LocationDatabase;
import app.location.LocationInfo;

import app.common.AnimRes;
import app.common.AppPrefs;
import app.common.MenuData;
import app.common.ArrayRes;
import app.common.LayoutResIds;
import app.common.StringRes;
import app.common.StyleRes;
import app.common.ViewResIds;

import app.push.UpnsPushManager;

import io.reactivex.disposables.CompositeDisposable;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.push.TTSManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CaptionAdapter;

public class ActivityMenu extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Parallel resource arrays loaded in initSafetyGuide: entry n of titles, links, seasons and
	 * thumbs all describe the same guide.
	 */
	public String [] titles;
	public String [] links;
	public String [] seasons;
	public int [] thumbs;
	/**
	 * Positions into those parallel arrays for the guides the carousel can show, in the order of
	 * the season codes matched; a code with no match leaves its slot at 0.
	 */
	public int [] indexes;
	public String disasterAlertLink;
	public String safetyGuideMainLink;
	public String [] menuLinks;
	public Context context = null;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; only the emergency id builds a
	 * dialog, the offline id just shows the overlay.
	 */
	public final int emergencyDialogId = 0;
	public final int offlineDialogId = 1;
	/**
	 * Index into indexes of the guide in the left slot; the right slot shows safetyGuidePosition +
	 * 1, so the value must stay within 0..safetyGuideCount - 2.
	 */
	public int safetyGuidePosition = 0;
	public int safetyGuideCount = 0;
	public FrameLayout popupOverlay;
	public LinearLayout networkUnavailableLayout;

	public LinearLayout nmapButton;
	public LinearLayout kakaoButton;
	public LinearLayout offlineSafeguideButton;

	public RequestTask requestTask;
	/**
	 * Subscriptions still awaiting a response; created in onCreate before any request is sent,
	 * filled by initInterests and requestUserUpdate, and emptied through unsubscribeRequest.
	 */
	public CompositeDisposable pendingRequests;

	//back키 선언
	public BackPressHandler backPressHandler;

	/**
	 * Fetches the interest-location list (interest type 1). The response goes to interestHandler.
	 * Adding the subscription to pendingRequests makes onBackPressed ignore back until the handler
	 * removes it again.
	 */
	private void initInterests() {
		InterestLocationListRequest request = new InterestLocationListRequest(context);
		request.setInterestType(1);
		LocationLoader loader = new LocationLoader();
		RequestSubscriber subscription = new RequestSubscriber(this, request, loader, interestHandler);
		requestTask.subscribe(subscription);
		pendingRequests.add(subscription.getSubscription());
	}

	/**
	 * Static accessors that let the language listeners in this package reach this activity's
	 * context, the main safety guide and the restart path.
	 */
	public static Context getContextOf(ActivityMenu activityMenu) {
		return activityMenu.context;
	}

	public static void openMainSafetyGuide(ActivityMenu activityMenu) {
		activityMenu.gotoSafetyGuideMain();
	}

	public static void restartActivity(ActivityMenu activityMenu) {
		activityMenu.restartApp();
	}

	/**
	 * Relaunches the menu so a changed language takes effect: App's progress indicator is shown at
	 * once, and 1000 ms later, on this thread's looper, the menu is started and the indicator
	 * hidden.
	 */
	public final void restartApp() {
		final App app = (App) getApplicationContext();
		app.showProgress(context);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(app, ActivityMenu.class);
				// CLEAR_TOP removes any activities stacked above an existing menu instance in the
				// task, so the user lands back on the menu.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
				app.hideProgress();
			}
		}, 1000);
	}

	/**
	 * The notice can only be closed with its OK button; it builds on the context field, so it must
	 * run after onCreate has set it.
	 */
	public void showNoticeDialog(String title, String content) {
		View view = LayoutInflater.from(this).inflate(LayoutResIds.dialog_notice, null);
		TextView contentTxt = view.findViewById(ViewResIds.textmsg);
		contentTxt.setText(content);

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Binds the carousel arrows, loads the guide arrays, picks the guides whose season code
	 * matches the two codes below and draws the carousel; must run before updateSafetyGuide or
	 * gotoSafetyGuide, which read these arrays.
	 */
	public final void initSafetyGuide() {
		FrameLayout safetyGuideLButton = findViewById(ViewResIds.btn_left);
		FrameLayout safetyGuideRButton = findViewById(ViewResIds.btn_right);
		safetyGuideLButton.setOnClickListener(this);
		safetyGuideRButton.setOnClickListener(this);

		TextView guideTitle = findViewById(ViewResIds.title_safety_guide_1);
		// Alpha 128 out of 255 makes each title background about half transparent.
		guideTitle.getBackground().setAlpha(128);
		guideTitle = findViewById(ViewResIds.title_safety_guide_2);
		guideTitle.getBackground().setAlpha(128);

		// season codes of the two guides shown on the menu
		List<String> monthList = new ArrayList<>();
		monthList.add(0, "06");
		monthList.add(1, "15");
		Log.d("safety_guide_main", "createSafeGuideList: " + monthList);
		titles = getResources().getStringArray(ArrayRes.safety_guide_titles);
		links = getResources().getStringArray(ArrayRes.safety_guide_links);
		seasons = getResources().getStringArray(ArrayRes.safety_guide_seasons);
		thumbs = getResources().getIntArray(ArrayRes.safety_guide_thumbs);

		indexes = new int[2];


		// k moves the search forward, so the second code is looked for only after the first match
		// and indexes stays increasing. Example: seasons = {"01","06","15"} gives indexes = {1,
		// 2}. If a code is absent, its slot keeps 0.
		int k = 0;
		for (int i = 0; i < indexes.length; ++i) {
			Log.d("safety_guide_main", "i : [" + i + "]");
			for (int j = k; j < seasons.length; ++j) {
				Log.d("safety_guide_main", "seasons[" + j + "] : " + seasons[j]);
				if (seasons[j].equals(monthList.get(i))) {
					Log.d("safety_guide_main", "index_arr[" + i + "]" + " : " + i);
					indexes[i] = j;
					k = j + 1;
					break;
				}
			}
		}

		// This is 2 here, so the right arrow's bound safetyGuideCount - 2 is 0 and the carousel
		// stays at position 0.
		safetyGuideCount = indexes.length;
		updateSafetyGuide();

		// These are loaded after the carousel is drawn but before any tap can arrive;
		// gotoSafetyGuideMain prefixes safetyGuideMainLink with the asset path.
		disasterAlertLink = getResources().getString(StringRes.disaster_alert_link).trim();
		menuLinks = getResources().getStringArray(ArrayRes.menu_links);
		safetyGuideMainLink = getResources().getString(StringRes.safetyGuide_main_link).trim();
	}

	/**
	 * Zero-pads to two digits by adding 1000 and keeping the last two characters: 7 gives "1007"
	 * then "07"; 123 gives "1123" then "23", so values of 100 or more lose their higher digits.
	 */
	public final String formatTwoDigits(Integer value) {
		String formattedNumber = Integer.toString(value + 1000);
		return formattedNumber.substring(formattedNumber.length() - 2, formattedNumber.length());
	}

	public final void gotoDisasterAlert() {
		// The language is applied first so the locale code read by getString below matches the
		// language chosen in the app.
		CommonUtils.applyLanguage(this, (App) getApplicationContext());
		String disaster_alert_link = "http://alerts.example/emgready/disasterBreakingList.do?lang=" + getString(StringRes.locale_lang_code);
		Log.d("testLink", "gotoDisasterAlert: " + disaster_alert_link);
		Intent intent = new Intent(context, ActivityWeb2.class);
		intent.putExtra(MenuData.urlKey, disaster_alert_link);
		// Title key 2 marks the disaster alert page; the safety guide pages pass 3.
		intent.putExtra(MenuData.titleKey, 2);
		startActivity(intent);
	}

	public final void gotoSafetyGuide(int position) {
		// position 0 or 1 selects the left or right carousel slot; the stored link is a path under
		// the app's assets, opened in ActivityWeb2.
		String safety_guide_link = "file:///android_asset" + links[indexes[safetyGuidePosition + position]];
		Intent intent = new Intent(context, ActivityWeb2.class);
		intent.putExtra(MenuData.urlKey, safety_guide_link);
		intent.putExtra(MenuData.titleKey, 3);
		startActivity(intent);
	}

	public final void gotoSafetyGuideMain() {

		String safety_guide_link = "file:///android_asset" + safetyGuideMainLink;
		Intent intent = new Intent(context, ActivityWeb2.class);
		intent.putExtra(MenuData.urlKey, safety_guide_link);
		intent.putExtra(MenuData.titleKey, 3);
		startActivity(intent);
	}

	/**
	 * Attaches this activity as click listener to the three tab ImageButtons and the seven menu
	 * Buttons, then may show the notice bottom sheet.
	 */
	public final void setupButtons(){
		int buttonIds[] = {
				ViewResIds.disasterAlterBtn ,               /* (재난속보 바로가기) */
				ViewResIds.safetyGuideBtn,                  // safety_guide
				ViewResIds.button_search_shelter_menu,
				ViewResIds.button_search_medical_center ,   /* (의료기관 정보) */
				ViewResIds.button_search_fire_station,
				ViewResIds.button_search_police_office ,    /* (경찰서 정보) */
				ViewResIds.embassyInfoBtn,                  /* (대사관 정보) */

		};

		int tabButtonIds[] = {
				ViewResIds.homeBtn,
				ViewResIds.emergencyBtn,
				ViewResIds.SettingBtn,
		};

		for(int i = 0; i < tabButtonIds.length; i++){
			// Each id must name a view of the cast type in activity_menu; a view of another type
			// throws ClassCastException, and a missing one gives null and then a
			// NullPointerException.
			ImageButton b = findViewById(tabButtonIds[i]);
			b.setOnClickListener(this);
		}

		for(int i = 0; i < buttonIds.length; i++){
			Button b = findViewById(buttonIds[i]);
			b.setOnClickListener(this);
		}

		// bottomsheet 노출 기간
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarEnd = Calendar.getInstance();
		calendarStart.set(2025, 4, 9, 0, 0, 0); // 시작 날짜
		calendarEnd.set(2025, 4, 16, 23, 59, 59); // 종료 날짜
		NoticeBottomSheetFragment.Companion companion = NoticeBottomSheetFragment.Companion;
		// The sheet appears only inside the fixed window set above and while the fragment's own
		// shouldShow check allows it.
		if (companion.isDateInRange(calendarStart, calendarEnd) && companion.shouldShow(this)) {
			Log.d("BottomSheetFragment", "shouldShowAgain: " +  companion.shouldShow(this));
			NoticeBottomSheetFragment bottomSheetFragment = companion.createInstance();
			bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
		}
	}
	
	/**
	 * Joins one push group per interest location, named "9" plus the first eight characters of its
	 * id, then leaves the default group "900000". Example: id "ABCDEFGH12" joins "9ABCDEFGH". Each
	 * id needs at least eight characters or substring throws; a null or empty list returns before
	 * the default group is left.
	 */
	public void registerInterests(List<LocationInfo> interests){
		if(interests == null || interests.size() <= 0){
			return;
		}
		for(LocationInfo li : interests){
			String regionId = li.getId().substring(0, 8);
			Log.e("upns","interest register group id ="+ "9" + regionId);
			UpnsPushManager.getInstance().regGroup(context, "9" + regionId);
		}
		UpnsPushManager.getInstance().unregGroup(context, "900000");
	}

	public void registerUser() {
		// Posted to this thread's looper, so the update runs after onCreate returns. CUID and
		// CNAME both carry the device id; a JSONException is only logged, and updateUser still
		// runs with whatever was put.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				JSONObject customAttributes = new JSONObject();
				try {
					customAttributes.put("CUID", CommonUtils.getDeviceId(getApplicationContext()));
					customAttributes.put("CNAME", CommonUtils.getDeviceId(getApplicationContext()));
				} catch (JSONException e) {
					Log.e("Exception",""+e);
				}
				UpnsPushManager.getInstance().updateUser(ActivityMenu.this, customAttributes);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while any request is pending, so the menu cannot close before its
		// handlers have run and called unsubscribeRequest.
		if (pendingRequests != null && pendingRequests.size() > 0) {
			return;
		}
		// Each shared MenuData collection is emptied and then set to null before leaving, so the
		// next code that fills them starts from nothing.
		if(MenuData.menuItems!=null){
			for(int i = 0; i < MenuData.menuItems.size(); i++){
				MenuData.menuItems.remove(i);
			}
			MenuData.menuItems.clear();
			MenuData.menuItems = null;
		}

		if(MenuData.submenus!=null){
			for(int i = 0; i < MenuData.submenus.size(); i++){
				MenuData.submenus.remove(i);
			}
			MenuData.submenus.clear();
			MenuData.submenus = null;
		}

		if(MenuData.sections!=null){
			for(int i = 0; i < MenuData.sections.size(); i++){
				MenuData.sections.remove(i);
			}
			MenuData.sections.clear();
			MenuData.sections = null;
		}
		if(MenuData.links!=null){
			for(int i = 0; i < MenuData.links.size(); i++){
				MenuData.links.remove(i);
			}
			MenuData.links.clear();
			MenuData.links = null;
		}

		if(MenuData.menuItemsByTitle!=null){
			for(int i = 0; i < MenuData.menuItemsByTitle.size(); i++){
				MenuData.menuItemsByTitle.remove(Integer.valueOf(i));
			}
			MenuData.menuItemsByTitle.clear();
			MenuData.menuItemsByTitle = null;
		}
		if(MenuData.submenusByTitle!=null){
			for(int i = 0; i < MenuData.submenusByTitle.size(); i++){
				MenuData.submenusByTitle.remove(Integer.valueOf(i));
			}
			MenuData.submenusByTitle.clear();
			MenuData.submenusByTitle = null;
		}

		if(MenuData.sectionsByTitle!=null){
			for(int i = 0; i < MenuData.sectionsByTitle.size(); i++){
				MenuData.sectionsByTitle.remove(Integer.valueOf(i));
			}
			MenuData.sectionsByTitle.clear();
			MenuData.sectionsByTitle = null;
		}
		if(MenuData.linksByTitle!=null){
			for(int i = 0; i < MenuData.linksByTitle.size(); i++){
				MenuData.linksByTitle.remove(Integer.valueOf(i));
			}
			MenuData.linksByTitle.clear();
			MenuData.linksByTitle = null;
		}

		if(MenuData.menuItemsById!=null){
			for(int i = 0; i < MenuData.menuItemsById.size(); i++){
				MenuData.menuItemsById.remove(Integer.valueOf(i));
			}
			MenuData.menuItemsById.clear();
			MenuData.menuItemsById = null;
		}
		if(MenuData.submenusById!=null){
			for(int i = 0; i < MenuData.submenusById.size(); i++){
				MenuData.submenusById.remove(Integer.valueOf(i));
			}
			MenuData.submenusById.clear();
			MenuData.submenusById=null;
		}
		if(MenuData.sectionsById!=null){
			for(int i = 0; i < MenuData.sectionsById.size(); i++){
				MenuData.sectionsById.remove(Integer.valueOf(i));
			}
			MenuData.sectionsById.clear();
			MenuData.sectionsById =null;
		}
		if(MenuData.linksById!=null){
			for(int i = 0; i < MenuData.linksById.size(); i++){
				MenuData.linksById.remove(Integer.valueOf(i));
			}
			MenuData.linksById.clear();
			MenuData.linksById=null;
		}

		super.onBackPressed();
		// The hold animation is used for both enter and exit, as for the tab screen launches in
		// onClick.
		overridePendingTransition(AnimRes.hold, AnimRes.hold);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// This check comes before the id tests, so every view routed here, including the carousel
		// arrows and the language button, only shows the offline overlay when there is no network.
		if (!App.isNetworkAvailable(this)) {
			showPopupOverlay();
			return;
		}

		// One intent serves all tab destinations; the menuIdKey extra selects the tab screen's
		// menu: the shelter button sends 0, medical 5, fire station 6, police 7 and embassy 1.
		Intent tabIntent = new Intent(context, MainTabActivity.class);
		if (vId == ViewResIds.button_search_shelter_menu) {
			tabIntent.putExtra(MenuData.menuIdKey, 0);
			startActivity(tabIntent);
			overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
		else if (vId == ViewResIds.safetyGuideBtn){
			gotoSafetyGuideMain();
		}
		else if (vId == ViewResIds.button_search_medical_center) {
			tabIntent.putExtra(MenuData.menuIdKey, 5);
			startActivity(tabIntent);
			overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
		else if (vId == ViewResIds.button_search_fire_station) {
			tabIntent.putExtra(MenuData.menuIdKey, 6);
			startActivity(tabIntent);
			overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
		else if (vId == ViewResIds.button_search_police_office) {
			tabIntent.putExtra(MenuData.menuIdKey, 7);
			startActivity(tabIntent);
			overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
		else if (vId == ViewResIds.disasterAlterBtn) {
			gotoDisasterAlert();
		}
		else if (vId == ViewResIds.emergencyBtn) {
			// Uses the activity-managed dialog API; onCreateDialog builds the dialog for this id.
			showDialog(emergencyDialogId);
		}
		else if (vId == ViewResIds.embassyInfoBtn) {
			tabIntent.putExtra(MenuData.menuIdKey, 1);
			startActivity(tabIntent);
			overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
		else if (vId == ViewResIds.btn_left) {
			// Each arrow moves the left slot by one within 0..safetyGuideCount - 2 and redraws the
			// carousel even when the position did not change.
			int oldPos = safetyGuidePosition;
			if (oldPos > 0) {
				--safetyGuidePosition;
			}
			updateSafetyGuide();
		}
		else if (vId == ViewResIds.btn_right) {
			int oldPos = safetyGuidePosition;
			if (oldPos < safetyGuideCount - 2) {
				++safetyGuidePosition;
			}
			updateSafetyGuide();
		}
		else if (vId == ViewResIds.btn_safety_guide_1) {
			gotoSafetyGuide(0);
		}
		else if (vId == ViewResIds.btn_safety_guide_2) {
			gotoSafetyGuide(1);
		}
		else if (vId == ViewResIds.SettingBtn) {
			Intent intent = new Intent(ActivityMenu.this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
		else if (vId == ViewResIds.bt_setting_spinner_lang) {
			showLanguageDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("ActivityIndicator", "ActivityMenu: onCreate");
		super.onCreate(savedInstanceState);
		setContentView(LayoutResIds.activity_menu);
		ViewUtil.adjustRootLayout(findViewById(ViewResIds.mainLayout));

		//offline
		popupOverlay = findViewById(ViewResIds.popupOverlay);
		networkUnavailableLayout = findViewById(ViewResIds.main_unable_network);
		//app offline
		nmapButton = findViewById(ViewResIds.btn_out_facility_nmap);
		kakaoButton = findViewById(ViewResIds.btn_out_facility_kakao);
		offlineSafeguideButton = findViewById(ViewResIds.bt_offline_safeguide);

		// Both branches request an unspecified orientation; on every API level except O, an
		// IllegalStateException from the call is logged instead of thrown.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} catch (IllegalStateException e) {
				Log.e("ActivityMenu", "Orientation change not allowed", e);
			}
		} else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}


		// TTSManager is initialised for this screen and released in onDestroy; its support result
		// is only logged.
		TTSManager.Companion.init(this, new TTSManager.OnSupportListener() {
			@Override
			public void isSupported(boolean support) {
				Log.d("ActivityMenu", "TTS Manager isSupported: " + support);
			}
		});
		// The field is set only here; showNoticeDialog, the request objects and the click handlers
		// read it, so any code that uses it must run after this line.
		context = this;

		App app = (App) getApplicationContext();

		backPressHandler = new BackPressHandler(this);
		CommonUtils.applyLanguage(this, app);

		// Both objects must exist before initInterests and requestUserUpdate below add
		// subscriptions.
		pendingRequests = new CompositeDisposable();
		requestTask = new RequestTask(this);

		// A launching intent may carry a notice: NOTICE_EXIST true shows TITLE and CONTENTS in a
		// dialog once the buttons and carousel are set up.
		Intent intent = getIntent();
		boolean isNoticeExist = intent.getBooleanExtra("NOTICE_EXIST", false);
		String title = intent.getStringExtra("TITLE");
		String content = intent.getStringExtra("CONTENTS");
		setupButtons();
		initSafetyGuide();
		if (isNoticeExist) {
			showNoticeDialog(title, content);
		}

		registerUser();
		FirebaseMessaging.getInstance().subscribeToTopic(getString(StringRes.fcm_disaster_topic));
		// Runs only while the running-app flag is false, then sets it: interest type 0 joins the
		// default group "900000", any type other than 0 or -1 fetches interest locations so
		// interestHandler can join their groups, and -1 does neither.
		if (!AppPrefs.getRunningApp(context)) {
			if (AppPrefs.getInterestLocationType(context) == 0) {
				UpnsPushManager.getInstance().regGroup(context, "900000");
			}
			else if (-1 != AppPrefs.getInterestLocationType(context)){
				initInterests();
			}
			AppPrefs.setRunningApp(context, true);
		}
		// Sent on every creation; when offline, it only shows the overlay.
		requestUserUpdate();

		// nmap
		nmapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent nmapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("nmap://search?query=대피소 정보"));
				nmapIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Checks whether any installed activity handles the map app's scheme; if none
				// does, the store listing is opened instead.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(nmapIntent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list == null || list.isEmpty()) {
					getContextOf(ActivityMenu.this).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.nmap")));
				} else {
					getContextOf(ActivityMenu.this).startActivity(nmapIntent);
				}
			}
		});

		// kakao
		kakaoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent kakaoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaomap://search?q=대피 시설"));
				kakaoIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(kakaoIntent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list == null || list.isEmpty()) {
					// With no handler for the scheme, the same search is opened through an http
					// URL.
					getContextOf(ActivityMenu.this).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.map.kakao.com/scheme/search?q=대피 시설")));
				} else {
					getContextOf(ActivityMenu.this).startActivity(kakaoIntent);
				}
			}
		});

		// Opens the bundled main guide without the network check that onClick applies.
		offlineSafeguideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMainSafetyGuide(ActivityMenu.this);
			}
		});
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == emergencyDialogId) {
			final String callNumber = "119";

			dialog = new AlertDialog.Builder(this)
					.setTitle(StringRes.emergency_call)
					.setMessage(StringRes.ask_call)
					.setCancelable(false)
					.setPositiveButton
						(StringRes.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// User clicked OK so do some stuff 
								// ACTION_CALL needs the CALL_PHONE permission granted at run time,
								// otherwise startActivity throws SecurityException.
								Intent intent = new Intent
									(Intent.ACTION_CALL,
									Uri.parse("tel:" + callNumber));
								startActivity(intent);
							}
						})
					.setNegativeButton(StringRes.cancel, null)
					.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button buttonN = ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
					Button buttonP = ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
					// Width 0 with weight 1 gives both buttons an equal share of their
					// LinearLayout parent; one params object serves both.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					buttonN.setLayoutParams(layoutParams);
					buttonP.setLayoutParams(layoutParams);
					buttonN.invalidate();
					buttonP.invalidate();
				}
			});
			return dialog;
		}else if (id == offlineDialogId) {
			showPopupOverlay(); // 팝업 오버레이 표시
			return null;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TTSManager.Companion.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backPressHandler.onBackPress();
				return true;
		}

		return super.onKeyDown(keyCode,event);
	}

@Override
public void onPause() {
	// While paused the window ignores touches, until onResume clears the flag.
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	super.onPause();
}

	@Override
	public void onResume() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		super.onResume();
	}

	public final RequestHandler userUpdateHandler = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			// Each handler removes its subscription first, even when the response is null, so
			// pendingRequests stops blocking back.
			unsubscribeRequest(request);
			if (response != null) {
				ResultLoader loader = (ResultLoader) response;
				// Only a retcode of "1" is logged; any other result is ignored.
				if (loader.getRetcode() != null && loader.getRetcode().equals("1")) {
					if (loader.getRetcode().equals("1")) {
						Log.d("USER" ,"updating user data, successful");
					}else{
						Log.d("USER" ,"updating user data, failed");
					}
				}
			}
		}
	};

	public final void requestUserUpdate() {
		// No request is made when offline; the overlay is shown instead.
		if (!App.isNetworkAvailable(this)) {
			showPopupOverlay(); // 팝업 오버레이 표시
			return; // 네트워크가 없으면 함수 종료
		}

		MobileRegisterRequest request = new MobileRegisterRequest(this);
		// The registration carries the three stored push and location preferences and is always
		// marked as changed.
		request.setDisasterPush(AppPrefs.isPushAlarmAgree(this));
		request.setWeatherPush(AppPrefs.isPushWeatherAlarmAgree(this));
		request.setReceiveLocation(AppPrefs.isBaseStationSetting(this));
		request.setChanged(true);
		ResultLoader loader = new ResultLoader();
		RequestSubscriber subscription = new RequestSubscriber(this, request, loader, userUpdateHandler);
		requestTask.subscribe(subscription);
		pendingRequests.add(subscription.getSubscription());
	}
	//인터레스트 유저
	public RequestHandler interestHandler = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			unsubscribeRequest(request);

			if (response != null) {
				LocationLoader loader = (LocationLoader)response;
				List<LocationInfo> locations = loader.getLocations();
				// A null or empty list skips registerInterests, so no group is joined or left.
				if (locations != null && locations.size() > 0 ) {
					registerInterests(locations);
				}
			}
		}
	};

	// stores the push preference according to the server's answer
	public RequestHandler pushSettingHandler = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			unsubscribeRequest(request);
			if (response != null) {
				MobileRegisterRequest registerRequest = (MobileRegisterRequest) request;
				// Retcode "1" stores the requested disaster-push value and any other code stores
				// its opposite; the changed and pending flags below are cleared in every case,
				// including a null response.
				if (((ResultLoader) response).getRetcode().equals("1")) {
					AppPrefs.setPushAlarmAgree(ActivityMenu.this, registerRequest.isDisasterPush());
				} else {
					AppPrefs.setPushAlarmAgree(ActivityMenu.this, !registerRequest.isDisasterPush());
				}
			}
			AppPrefs.setPushSettingChanged(ActivityMenu.this, false);
			AppPrefs.setPushSettingPending(ActivityMenu.this, false);
		}
	};

	// clears the interest flag and unregisters the region topic
	public RequestHandler interestRemoveHandler = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			unsubscribeRequest(request);
			if (response != null) {
				InterestLocationRemoveRequest removeRequest = (InterestLocationRemoveRequest) request;
				// On success the location loses its interest mark in LocationDatabase and its
				// group, "9" plus the first eight id characters, is left, mirroring
				// registerInterests.
				if (((RetcodeOnlyLoader) response).getRetcode().equals("1")) {
					LocationDatabase database = LocationDatabase.getInstance(ActivityMenu.this);
					LocationInfo location = database.selectLocation(removeRequest.getLocationId());
					location.setInterest(false);
					database.updateInterest(location);
					String regionId = removeRequest.getLocationId().substring(0, 8);
					Log.e("upns", "unregister group id =" + regionId);
					UpnsPushManager.getInstance().unregGroup(ActivityMenu.this, "9" + regionId);
				}
			}
		}
	};

	public void unsubscribeRequest(HttpRequest request) {
		if (request != null && pendingRequests != null && request.getSubscription() != null) {
			// CompositeDisposable.delete takes the subscription out without disposing it; a
			// subscription that was never added leaves the set unchanged.
			pendingRequests.delete(request.getSubscription());
		}
	}

	/**
	 * Lists six languages and records the stored choice as defaultItem; tapping a row passes its
	 * position to LanguageSpinnerListener, which keeps defaultItem so a cancel can restore the
	 * button text.
	 */
	public final void showLanguageDialog() {
		String nowLang = AppPrefs.getAppLanguage(this);
		Log.d("ActivityMenu", "setLanguage: " + nowLang);

		if (!AppPrefs.isAppLanguageSetting(this)) {
			AppPrefs.setAppLanguageSetting(this, true);
		}

		App app = (App) getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.MyDialogTheme);
		builder.setTitle(getString(StringRes.setting_select_lang));

		// The second element is extra caption text, filled only for rows 4 and 5, the two rows
		// that LanguageSpinnerListener confirms before applying.
		List<Pair<String, String>> captions = Arrays.asList(
				new Pair<>(getString(StringRes.lang_en), ""),
				new Pair<>(getString(StringRes.lang_tw), ""),
				new Pair<>(getString(StringRes.lang_cn), ""),
				new Pair<>(getString(StringRes.lang_ja), ""),
				new Pair<>(getString(StringRes.lang_vn), getString(StringRes.lang_vn_info)),
				new Pair<>(getString(StringRes.lang_th), getString(StringRes.lang_th_info)));

		CaptionAdapter adapter = new CaptionAdapter(context, captions);
		int defaultItem = 0; //기본 선택 요소

		// Maps the stored code to its row in captions: TW 1, CN 2, JP 3, VN 4, TH 5, and anything
		// else, including EN, row 0.
		switch (AppPrefs.getAppLanguage(this)) {
			case "TW": defaultItem = 1; break;
			case "CN": defaultItem = 2; break;
			case "JP": defaultItem = 3; break;
			case "VN": defaultItem = 4; break;
			case "TH": defaultItem = 5; break;
			default: defaultItem = 0; break;
		}

		builder.setAdapter(adapter,
				new LanguageSpinnerListener(this, adapter, this, app, defaultItem));

		builder.show();
	}

	/**
	 * Draws both slots from indexes[safetyGuidePosition] and indexes[safetyGuidePosition + 1],
	 * finding each thumbnail by name: a thumbs value of 3 gives drawable "vod_img_03". Each title
	 * serves as both caption and content description.
	 */
	public final void updateSafetyGuide() {
		ImageButton img_1 = (ImageButton) findViewById(ViewResIds.btn_safety_guide_1);		// btn_safety_guide_1
		int img_id1 = getResources().getIdentifier("vod_img_" + formatTwoDigits(thumbs[indexes[safetyGuidePosition]]), "drawable", getPackageName());
		img_1.setImageResource(img_id1);
		img_1.setOnClickListener(this);

		img_1.setContentDescription(titles[indexes[safetyGuidePosition]]);
		Log.d("SAFETY_GUIDE", "1 : posSafetyGuide = " + safetyGuidePosition);
		Log.d("SAFETY_GUIDE", "1 : index_arr = " + indexes[safetyGuidePosition]);
		Log.d("SAFETY_GUIDE", "1 : titles = " + titles[indexes[safetyGuidePosition]]);
		TextView text_1 = (TextView) findViewById(ViewResIds.title_safety_guide_1);
		text_1.setText(titles[indexes[safetyGuidePosition]]);

		ImageButton img_2 = (ImageButton) findViewById(ViewResIds.btn_safety_guide_2);
		int img_id2 = getResources().getIdentifier("vod_img_" + formatTwoDigits(thumbs[indexes[safetyGuidePosition + 1]]), "drawable", getPackageName());
		img_2.setImageResource(img_id2);
		img_2.setOnClickListener(this);

		img_2.setContentDescription(titles[indexes[safetyGuidePosition + 1]]);
		Log.d("SAFETY_GUIDE", "2 : posSafetyGuide = " + (safetyGuidePosition + 1));
		Log.d("SAFETY_GUIDE", "2 : index_arr = " + indexes[safetyGuidePosition + 1]);
		Log.d("SAFETY_GUIDE", "2 : titles = " + titles[indexes[safetyGuidePosition + 1]]);
		TextView text_2 = (TextView) findViewById(ViewResIds.title_safety_guide_2);
		text_2.setText(titles[indexes[safetyGuidePosition + 1]]);
	}

	/**
	 * Only shows the overlay; nothing in this class hides it again.
	 */
	public final void showPopupOverlay() {
		popupOverlay.setVisibility(View.VISIBLE);
	}

}
