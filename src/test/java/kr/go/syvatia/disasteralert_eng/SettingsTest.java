/*
 * Runs the settings screen and its fragments under Robolectric against a local API server from the
 * ApiStandIn rule. Tests open SettingActivity, click views by resource id and answer dialogs. They
 * then check three places: stored AppPrefs, the server's per-device records, and the push group
 * broadcasts captured in groups. Server replies arrive off the main thread, so waitFor alternates
 * looper idling with short sleeps until the expected state shows.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import io.reactivex.disposables.Disposables;
import app.api.MobileRegisterRequest;
import app.common.AppPrefs;
import app.common.StringRes;
import app.common.ViewResIds;
import app.device.CommonUtils;
import app.disaster.data.ResultLoader;
import app.gardato.SettingFragment;
import app.location.LocationDatabase;
import app.location.LocationInfo;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.ActivityWeb2;
import kr.go.syvatia.disasteralert_eng.activity.SettingActivity;

/** Settings (SettingActivity and its fragments) against the stand-in API server, push groups seen as UpnsPushManager's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final ApiStandIn api = new ApiStandIn();
	ApiServer server;
	Application app;
	List<String> groups = new ArrayList<>();
	SettingActivity activity;
	SettingFragment settings;

	@Before
	public void start() throws Exception {
		server = api.server;
		app = RuntimeEnvironment.getApplication();
		// the database singleton would outlive the application Robolectric makes for each test
		LocationDatabase.instance = null;
		// Fixes the app language to EN, so area names resolve in English.
		AppPrefs.setAppLanguage(app, "EN");
		// Records each group broadcast as its BUNDLE action and group id, for example
		// .UPNS_REG_GROUP 900000, so joins and leaves can be checked without a push server.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				groups.add(intent.getStringExtra("BUNDLE") + " " + intent.getStringExtra("group_info"));
			}
		}, new IntentFilter(app.getPackageName() + ".ACTION_UPNS"));
	}

	void open() {
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings fragment is the one in the content container; tests read its check boxes
		// and callbacks directly.
		settings = (SettingFragment) activity.getSupportFragmentManager().findFragmentById(ViewResIds.content);
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of idle plus a 10 ms sleep, about five seconds of real time, so that
		// server replies from other threads get posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs work posted along with the change the condition saw, before asserting.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	void click(int id) {
		// Idling after the click lets dialogs and posted work appear before the next step.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses a button of the latest dialog, by whichever of the positive, negative or neutral
	 * constants that dialog uses.
	 */
	void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String uniqueId() {
		return CommonUtils.getUniqueKey(app);
	}

	Set<String> serverAreas() {
		// The server keys interest lists by unique id plus /1; an absent key means no areas.
		return server.interests.getOrDefault(uniqueId() + "/1", Set.of());
	}

	@Test
	public void alertsOnThenOffReachTheServerAndPushGroups() throws Exception {
		open();
		// Alerts start off here, so the click asks for consent and the positive answer turns them
		// on.
		click(ViewResIds.cb_setting_alert);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> AppPrefs.isPushAlarmAgree(app));
		assertEquals("Y", server.devices.get(uniqueId()).get("disasterBreakingNewsPushYN"));
		assertTrue(settings.alertCheckBox.isChecked());
		// Turning alerts on joins the all-areas group 900000 and subscribes the FCM topic.
		assertTrue(groups.contains(".UPNS_REG_GROUP 900000"));
		assertEquals(Set.of("disaster_alert_eng"), fcmTopics());

		// an interest area, on the server and flagged locally, goes when alerts go off
		LocationInfo area = new LocationInfo();
		area.setId("1111051500");
		area.setInterest(true);
		LocationDatabase.getInstance(app).insertLocations(List.of(area));
		// The same area is put on the server so that the off switch has something to remove there.
		server.interests.put(uniqueId() + "/1", new LinkedHashSet<>(List.of("1111051500")));
		click(ViewResIds.cb_setting_alert);
		// Area 1111051500 maps to group 911110515, 9 followed by the id's first eight digits; its
		// leave broadcast marks the off flow as done.
		waitFor(() -> groups.contains(".UPNS_UNREG_GROUP 911110515"));
		assertEquals("N", server.devices.get(uniqueId()).get("disasterBreakingNewsPushYN"));
		assertFalse(AppPrefs.isPushAlarmAgree(app));
		assertFalse(settings.alertCheckBox.isChecked());
		assertTrue(serverAreas().isEmpty());
		assertTrue(LocationDatabase.getInstance(app).selectInterestLocations(true).isEmpty());
		assertTrue(groups.contains(".UPNS_UNREG_GROUP 900000"));
		assertTrue(fcmTopics().isEmpty());
	}

	/** the FCM topics the stand-in recorded */
	Set<String> fcmTopics() {
		// Mode 0 is MODE_PRIVATE; an absent set reads as empty.
		return app.getSharedPreferences("com.google.firebase.messaging", 0).getStringSet("topics", Set.of());
	}

	@Test
	public void alertRepliesRefusedOrMissingLeaveAlertsOff() throws Exception {
		open();
		// a refusal of "on" stores the opposite
		MobileRegisterRequest request = new MobileRegisterRequest(activity);
		request.setDisasterPush(true);
		request.setSubscription(Disposables.empty());
		ResultLoader refused = new ResultLoader();
		// retcode 0 is handled as a refusal.
		refused.setBody("<datas><data><retcode>0</retcode></data></datas>");
		refused.onComplete();
		// Agreement is set first so that the stored opposite, false, is visible afterwards.
		AppPrefs.setPushAlarmAgree(app, true);
		settings.alertCallback.handle(request, refused);
		assertFalse(AppPrefs.isPushAlarmAgree(app));
		assertFalse(settings.alertCheckBox.isChecked());

		// no server: the handlers get null, nothing is stored and the boxes show the stored state
		server.stop();
		click(ViewResIds.cb_setting_alert);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The click checked the box; it goes back unchecked once the failed reply is handled.
		waitFor(() -> !settings.alertCheckBox.isChecked());
		assertFalse(AppPrefs.isPushAlarmAgree(app));
		// A null reply to the location handler likewise leaves its box unchecked.
		settings.locationCallback.handle(request, null);
		assertFalse(settings.locationCheckBox.isChecked());
	}

	@Test
	public void locationAlertsNeedAlertsThenConsentAndStoreTheReply() throws Exception {
		open();
		// With alerts off, the location switch only shows a toast asking for alerts first.
		click(ViewResIds.cb_setting_location);
		assertEquals(activity.getString(StringRes.setting_alert), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.locationCheckBox.isChecked());

		AppPrefs.setPushAlarmAgree(app, true);
		click(ViewResIds.cb_setting_location);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The base station setting turns on once the server's reply to the consented request is
		// handled.
		waitFor(() -> AppPrefs.isBaseStationSetting(app));
		assertTrue(AppPrefs.isUseLocationInfoAgree(app));
		assertEquals("Y", server.devices.get(uniqueId()).get("receiveLocation"));
		assertTrue(settings.locationCheckBox.isChecked());
		// the missing location permissions send the user to the app's settings
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	LinearLayout openAreas() throws Exception {
		// Area settings need alerts on, so agreement is stored before the screen opens.
		AppPrefs.setPushAlarmAgree(app, true);
		open();
		click(ViewResIds.rl_setting_area);
		// refreshViews, run once the server's interest list is in, describes the boxes
		waitFor(() -> activity.findViewById(ViewResIds.setNationalCheckBox).getContentDescription() != null);
		// The wish list holds one row per preferred area.
		return activity.findViewById(ViewResIds.wishListLayout);
	}

	/** opens LocationDialog and waits for its sido list from the local database */
	Dialog openPicker() throws Exception {
		click(ViewResIds.addLocationBtn);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The grid gets its adapter once the sido list loads from the database, so null means
		// still loading.
		waitFor(() -> ((GridView) picker.findViewById(ViewResIds.locationGridView)).getAdapter() != null);
		return picker;
	}

	/** taps the grid cell at position and waits for the next level's list, or for the dialog to close */
	void pick(Dialog picker, int position) throws Exception {
		GridView grid = picker.findViewById(ViewResIds.locationGridView);
		// The old adapter is kept so a replaced one can be told from it; a pick that ends the
		// choice closes the dialog instead.
		Object before = grid.getAdapter();
		grid.performItemClick(null, position, 0);
		waitFor(() -> grid.getAdapter() != before || !picker.isShowing());
	}

	@Test
	public void alertAreasAreAddedThroughThePickerAndRemoved() throws Exception {
		// Interest type 1 means preferred areas, so the wish-area box starts checked.
		AppPrefs.setInterestLocationType(app, 1);
		LinearLayout wishList = openAreas();
		assertTrue(((CheckBox) activity.findViewById(ViewResIds.setWishAreaCheckBox)).isChecked());
		assertEquals(0, wishList.getChildCount());

		// Seoul, Jongno-gu, Cheongunhyoja-dong, confirm; Jung-gu, with no name in the app language, shows none
		LocationInfo unnamed = new LocationInfo();
		unnamed.setId("1114000000");
		unnamed.setSido("Seoul");
		// Updates row 1114000000 with only a sido set, leaving it no name to show.
		LocationDatabase.getInstance(app).updateLocation(unnamed);
		Dialog picker = openPicker();
		pick(picker, 0);
		GridView grid = picker.findViewById(ViewResIds.locationGridView);
		// The third district cell is expected to have an empty label.
		assertEquals("", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(android.R.id.text1)).getText().toString());
		pick(picker, 1);
		((GridView) picker.findViewById(ViewResIds.locationGridView)).performItemClick(null, 1, 0);
		// That last pick selects a cell instead of loading a new list, so no wait is needed before
		// confirm saves it.
		picker.findViewById(ViewResIds.confirmBtn).performClick();
		waitFor(() -> wishList.getChildCount() == 1);
		// Busan, then its "all" row, taken at once
		picker = openPicker();
		pick(picker, 1);
		// Picking the all row closes the picker at once and saves Busan as 2600000000.
		pick(picker, 0);
		waitFor(() -> wishList.getChildCount() == 2);
		// The server holds both ids and each id's group is joined: 1111051500 as 911110515,
		// 2600000000 as 926000000.
		assertEquals(Set.of("1111051500", "2600000000"), serverAreas());
		assertTrue(groups.containsAll(List.of(".UPNS_REG_GROUP 911110515", ".UPNS_REG_GROUP 926000000")));

		wishList.getChildAt(0).findViewById(ViewResIds.removeBtn).performClick();
		// Removing a row asks for confirmation.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> wishList.getChildCount() == 1);
		assertEquals(Set.of("2600000000"), serverAreas());
		assertTrue(groups.contains(".UPNS_UNREG_GROUP 911110515"));
		// Only the Busan row stays flagged as an interest locally.
		assertEquals(1, LocationDatabase.getInstance(app).selectInterestLocations(true).size());

		// all areas: the remaining preferred area goes too, and the all-areas group is joined
		click(ViewResIds.setNationalCheckBox);
		// Switching to all areas is done once the server list is empty and the stored type is 0.
		waitFor(() -> serverAreas().isEmpty() && AppPrefs.getInterestLocationType(app) == 0);
		assertTrue(groups.containsAll(List.of(".UPNS_UNREG_GROUP 926000000", ".UPNS_REG_GROUP 900000")));
		assertEquals(View.GONE, wishList.getVisibility());
		assertFalse(((CheckBox) activity.findViewById(ViewResIds.setWishAreaCheckBox)).isChecked());
	}

	@Test
	public void theServersTenAreasAreDrawnAsPreferredAndAnEleventhRefused() throws Exception {
		// Ten areas is the most the screen accepts.
		List<String> ten = List.of("1100000000", "1111000000", "1111051500", "1111053000", "1114000000",
				"1114052000", "1114055000", "2600000000", "2611000000", "2611053000");
		server.interests.put(uniqueId() + "/1", new LinkedHashSet<>(ten));
		LinearLayout wishList = openAreas();
		// Rows are drawn from the server's list, and having areas sets the type to 1.
		waitFor(() -> wishList.getChildCount() == 10);
		assertEquals(1, AppPrefs.getInterestLocationType(app));
		assertTrue(((CheckBox) activity.findViewById(ViewResIds.setWishAreaCheckBox)).isChecked());

		click(ViewResIds.addLocationBtn);
		// The eleventh add is refused with the possibleSet10 message and sends nothing, so the
		// server still has ten.
		assertEquals(activity.getString(StringRes.possibleSet10), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(10, serverAreas().size());
	}

	@Test
	public void notificationSettingsStickAfterReopening() throws Exception {
		open();
		click(ViewResIds.rl_setting_notifications);
		((CheckBox) activity.findViewById(ViewResIds.soundCheckBox)).performClick();
		((CheckBox) activity.findViewById(ViewResIds.cb_setting_tts)).performClick();
		((RadioGroup) activity.findViewById(ViewResIds.rg_textSize)).check(ViewResIds.rb_textU);
		// Finishing and reopening shows that the boxes are loaded from stored settings, not
		// carried over from the old screen.
		activity.finish();

		open();
		click(ViewResIds.rl_setting_notifications);
		assertFalse(((CheckBox) activity.findViewById(ViewResIds.soundCheckBox)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(ViewResIds.cb_setting_tts)).isChecked());
		// Vibration was never touched and is expected on.
		assertTrue(((CheckBox) activity.findViewById(ViewResIds.switchVibrationCheckBox)).isChecked());
		assertEquals(ViewResIds.rb_textU, ((RadioGroup) activity.findViewById(ViewResIds.rg_textSize)).getCheckedRadioButtonId());
		assertTrue(AppPrefs.isUseTts(app));
		// rb_textU is stored as web text size 1.
		assertEquals(1, AppPrefs.getWebTextSize(app));
	}

	/**
	 * Opens the language list dialog and clicks a row by position.
	 */
	void chooseLanguage(int row) {
		click(ViewResIds.bt_setting_spinner_lang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLanguageChangeRestartsTheMenuInIt() throws Exception {
		open();
		// Row 3 is Japanese, as the assertions below confirm.
		chooseLanguage(3);
		// The menu restart comes after a delay, so the looper clock is moved one second ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityMenu.class.getName(), restart.getComponent().getClassName());
		// The restart intent must not carry FLAG_ACTIVITY_NO_HISTORY.
		assertEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		assertTrue(activity.isFinishing());
		// The menu built from the restart intent must use Japanese resources.
		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, restart).setup().get();
		assertEquals(Locale.JAPAN.getLanguage(), menu.getResources().getConfiguration().locale.getLanguage());
		assertEquals("JP", AppPrefs.getAppLanguage(app));
		assertEquals("ja", menu.getString(StringRes.locale_lang_code));
		assertEquals(menu.getString(StringRes.lang_ja), ((Button) menu.findViewById(ViewResIds.bt_setting_spinner_lang)).getText().toString());

		// Vietnamese and Thai ask first: no keeps the language and its label, yes stores it
		open();
		chooseLanguage(5);
		// This row asks first; the negative answer keeps JP and the old label.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getString(StringRes.lang_ja), settings.languageButton.getText().toString());
		assertEquals("JP", AppPrefs.getAppLanguage(app));
		chooseLanguage(4);
		// In this dialog the neutral button is the one that accepts.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("VN", AppPrefs.getAppLanguage(app));
		// The accepted language also changes this screen's locale at once.
		assertEquals("vi", activity.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void theUserManualAndPrivacyPolicyOpen() throws Exception {
		// with no language stored the manual is the English one
		AppPrefs.setAppLanguage(app, null);
		open();
		click(ViewResIds.rl_user_manual);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content", view.getData().getScheme());
		// The viewer gets read access to the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// below API 29 the copy in Downloads goes out through the FileProvider that SettingFragment names
		// (built on the storage root: Robolectric puts the public Downloads folder elsewhere)
		File copy = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/er_android_user_manual_english.pdf");
		// Checks the provider authority and the downloads path mapping that SettingFragment uses.
		assertEquals("content://kr.go.syvatia.disasteralert_eng.fileprovider/downloads/er_android_user_manual_english.pdf",
				FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", copy).toString());

		click(ViewResIds.rl_privacy_policy);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityWeb2.class.getName(), web.getComponent().getClassName());
		assertEquals("http://policy.example/policy/privacy_policy_en.html", web.getStringExtra("URL"));
		// TITLE 4 is the value the privacy link passes to ActivityWeb2.
		assertEquals(4, web.getIntExtra("TITLE", -1));

		// on a device without a PDF viewer the manual opens nothing, and the screen stays
		shadowOf(app).checkActivities(true);
		click(ViewResIds.rl_user_manual);
		// Nothing is recorded as started, and the exception must not escape the click.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theBottomBarDials119AndGoesHome() throws Exception {
		open();
		click(ViewResIds.emergencyBtn);
		// Dialing asks for confirmation first.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL with tel:119 opens the dialer without placing the call.
		assertEquals(Uri.parse("tel:119"), dial.getData());

		click(ViewResIds.homeBtn);
		assertEquals(ActivityMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Going home starts the menu and finishes the settings screen.
		assertTrue(activity.isFinishing());
	}
}
