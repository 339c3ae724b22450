/*
 * Tests the push library's FCM route against the push server, with FcmHost delivering the queued
 * FCM messages. Before each test the push type is set to FCM, and startMenu waits until the server
 * has registered the device's token. The tests check the registration fields, that an empty token
 * leaves the stored one in place, the topic subscription as alerts are declined or accepted in
 * settings, how an alert becomes a popup in the chosen language, and that a renewed token replaces
 * the old device entry. app, server, cuid, waitFor and newProcess come from PushTestSupport.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.common.AppPrefs;
import app.common.ViewResIds;
import app.push.TokenCallback;
import app.push.TokenTask;
import app.push.UpnsPushManager;
import app.push2.PushUtils;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.SettingActivity;
import kr.go.syvatia.disasteralert_eng.push.PushPopupActivity;

/** The push library's FCM route (push type FCM) against the push stand-in, with FcmHost delivering its FCM messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidevineDrm.class)
public class FcmTest extends PushTestSupport {
	FcmHost host;

	@Before
	public void useFcm() {
		// The push type is stored encrypted before any screen starts, so the library takes the FCM
		// route; host targets the same server port.
		PushUtils.saveStringEncrypted("EDIT_PUSH_TYPE", "FCM", app);
		host = new FcmHost(app, "http://127.0.0.1:" + server.port());
	}

	String token() {
		// The FCM token as stored under GCM_PSID, or empty when none is stored yet.
		return PushUtils.getStringConfig("GCM_PSID", app, "");
	}

	Set<String> topics() {
		// The same preferences and topic set that FcmHost checks when it routes a topic message.
		return app.getSharedPreferences("com.google.firebase.messaging", 0).getStringSet("topics", new HashSet<>());
	}

	/** starts the main menu as the app does and waits until the push stand-in has its FCM token and the menu's requests are answered */
	void startMenu() throws Exception {
		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		// Both conditions are needed: the device entry proves registration, and an empty
		// pendingRequests means the menu's own requests have been answered too.
		waitFor(() -> server.devices.containsKey(token()) && menu.pendingRequests.size() == 0);
	}

	@Test
	public void menuRegistersTheFcmToken() throws Exception {
		startMenu();
		Map<String, String> device = server.devices.get(token());
		// On this route the server records PNSID as GCM, together with the test's cuid and the
		// mobile device type.
		assertEquals("GCM", device.get("PNSID"));
		assertEquals(cuid(), device.get("CUID"));
		assertEquals("mobile", device.get("DEVICE_TYPE"));
	}

	@Test
	public void aFailedFetchKeepsTheStoredTokenAndItsToastLeavesTheThreadFree() throws Exception {
		startMenu();
		String token = token();
		// An empty token handed to the callback must leave the stored token as it was.
		new TokenCallback(new TokenTask(UpnsPushManager.getInstance(), app, cuid(), cuid())).onToken("");
		assertEquals(token, token());

		PushUtils.saveBooleanConfig("KEY_IS_TOKEN_ACQUIRE_INFO", true, app);
		// With the token-failure flag on, the toast is requested from a worker thread, which must
		// end within five seconds. The call therefore returns without waiting on the main thread,
		// and the toast only shows once the main looper runs.
		Thread worker = new Thread(() -> PushUtils.showTokenFailToast(app));
		worker.start();
		worker.join(5000);
		assertFalse(worker.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Failed to acquire fcm token", ShadowToast.getTextOfLatestToast());
	}

	/** turns alerts on in settings, answers the question that follows and waits for the server's reply to be shown */
	void answerAlertsOn(SettingActivity settings, int button) throws Exception {
		CheckBox alerts = settings.findViewById(ViewResIds.cb_setting_alert);
		alerts.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The wait compares the checkbox with the stored consent, not with a fixed value, so it
		// ends for either button.
		waitFor(() -> alerts.isChecked() == AppPrefs.isPushAlarmAgree(app));
	}

	@Test
	public void menuAndSettingsSubscribeToTheTopicAndDecliningAlertsUnsubscribes() throws Exception {
		startMenu();
		assertEquals(Set.of("disaster_alert_eng"), topics());

		// Consent is cleared first so the alerts checkbox starts unchecked and its tap asks.
		// Declining empties the topic set, and accepting restores the single topic.
		AppPrefs.setPushAlarmAgree(app, false);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		answerAlertsOn(settings, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(topics().isEmpty());
		answerAlertsOn(settings, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Set.of("disaster_alert_eng"), topics());
	}

	@Test
	public void fcmAlertOpensThePopupInTheAppLanguageAndADozeWakeUpShowsNothing() throws Exception {
		AppPrefs.setAppLanguage(app, "JP");
		startMenu();
		// A DOZ_DUMMY message is delivered and the looper drained, yet no activity starts.
		server.fcm.add(Map.of("to", token(), "type", "DOZ_DUMMY", "english", "wake up", "japan", "wake up", "locations", ""));
		host.deliver();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// A topic message sent to the subscribed topic, carrying both an english and a japan text.
		server.fcm.add(Map.of("to", "/topics/disaster_alert_eng", "english", "Earthquake", "japan", "地震", "locations", "0000000000"));
		host.deliver();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent popup = shadowOf(app).getNextStartedActivity();
		PushPopupActivity activity = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
		// With the app language set to JP, the popup shows the japan field as its message, under a
		// Japanese title.
		assertEquals("地震", shadowOf(activity.dialog).getMessage().toString());
		assertEquals("防災情報アプリ", shadowOf(activity.dialog).getTitle().toString());
	}

	@Test
	public void aNewTokenIsRegisteredAgainWithTheDeviceType() throws Exception {
		startMenu();
		String old = token();
		newProcess();
		// Google Play services renew the install's token
		FirebaseMessaging.getInstance().deleteToken();
		String renewed = FirebaseMessaging.getInstance().getToken().getResult();
		host.deliver();
		waitFor(() -> server.devices.containsKey(renewed));
		// The renewed token is registered through rcv_register_service.ctl, the old token's device
		// entry is gone, and the stored token is the new one.
		assertTrue(server.requests.contains("rcv_register_service.ctl"));
		assertFalse(server.devices.containsKey(old));
		Map<String, String> device = server.devices.get(renewed);
		assertEquals("mobile", device.get("DEVICE_TYPE"));
		assertEquals(cuid(), device.get("CUID"));
		assertEquals(renewed, token());
	}
}
