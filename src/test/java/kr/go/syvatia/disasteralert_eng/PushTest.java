/*
 * Runs the app's push library end to end under Robolectric against a local push server and its
 * MQTT broker, using the setup in PushTestSupport. Each test starts the main menu or the push
 * manager. It then polls with waitFor until the server's records show the expected effect:
 * requests, subscribed PSIDs, groups or acks. Registration and MQTT work run off the main thread,
 * which is why the tests poll. The PSID that the library stores links the device's server record
 * to its broker subscription. Tests that restart the library call newProcess first, so only stored
 * preferences carry over.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.AppPrefs;
import app.common.ViewResIds;
import app.location.LocationDatabase;
import app.location.LocationInfo;
import app.push.UpnsPushManager;
import app.push2.PushUtils;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.SettingActivity;
import kr.go.syvatia.disasteralert_eng.push.PushPopupActivity;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.service.UPNSJobService;

/** The bundled push library against the push stand-in and its broker (stubs/server/pushserver). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidevineDrm.class)
public class PushTest extends PushTestSupport {
	/**
	 * Reads the PSID the library stores after registration; startMenu treats an empty result as
	 * not yet registered.
	 */
	String psid() {
		return PushUtils.readStringSafe("UPNS_PSID", app);
	}

	/** starts the main menu as the app does and waits until its device listens on the broker */
	ActivityMenu startMenu() throws Exception {
		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		// Both halves are needed: the PSID exists once registration returns, but the device gets
		// alerts only after its MQTT client has subscribed on the broker under that PSID.
		waitFor(() -> !psid().isEmpty() && server.subscribed.contains(psid()));
		return menu;
	}

	Map<String, String> alert(String english, String japanese, String locations) {
		return Map.of("english", english, "china", "", "china_tw", "", "japan", japanese, "viet", "", "thai", "", "locations", locations);
	}

	@Test
	public void menuRegistersTheDeviceThenItsMqttConnectionOpens() throws Exception {
		startMenu();
		// indexOf finds the first request of each kind, so an authorization key must be asked for
		// before the device is first registered.
		assertTrue(server.requests.indexOf("asking_authorization.ctl") < server.requests.indexOf("new_rcv_register_service_and_user.ctl"));
		Map<String, String> device = server.devices.get(psid());
		assertEquals(cuid(), device.get("CUID"));
		assertEquals(PushUtils.getDeviceId(app), device.get("DEVICE_ID"));
		assertEquals("UPNS", device.get("PNSID"));
		// The broker address the library stored comes from the server's reply, so it must name
		// this test's broker port.
		assertEquals("tcp://127.0.0.1:" + server.brokerPort(), PushUtils.readStringSafe("UPNS_SERVER_URL", app));
		assertTrue(server.requests.contains("rcv_comm_configuration.ctl"));
	}

	@Test
	public void laterStartLoadsTheConfigAndStartsThePushServiceWithTheStoredPsidUntilStopped() throws Exception {
		startMenu();
		String psid = psid();
		// Drops the library's statics but keeps the stored PSID in preferences; the server records
		// are then cleared so only the second start's requests count.
		newProcess();
		server.requests.clear();
		server.subscribed.clear();

		UpnsPushManager.getInstance().init(app);
		assertEquals("http://push.example/", UpnsPushManager.getConfig().getReceiverServerUrl());
		assertEquals("UPNS", UpnsPushManager.getConfig().getPushType());
		waitFor(() -> server.subscribed.contains(psid));
		// With a PSID already stored, a later start asks only for authorization and then the comm
		// configuration, and never registers the device again.
		assertEquals(List.of("asking_authorization.ctl", "rcv_comm_configuration.ctl"), server.requests.subList(0, 2));
		assertFalse(server.requests.contains("new_rcv_register_service_and_user.ctl"));

		UpnsPushManager.getInstance().stopPushService(app);
		// stopPushService ends the MQTT connection asynchronously; the static connection turns
		// null once it is gone.
		waitFor(() -> UPNSJobService.connection == null);

		// a config asset that can't be read starts nothing, and is not read again
		newProcess();
		// init reads its config asset from the path stored under this key, so a path with no file
		// behind it makes the read fail.
		PushUtils.savePlainString("KEY_MANIFEST_FILE", "res/missing.xml", app);
		UpnsPushManager.getInstance().init(app);
		assertTrue(UpnsPushManager.initialized);
		assertNull(UpnsPushManager.getConfig());
	}

	@Test
	public void regionGroupsAreJoinedAndLeft() throws Exception {
		ActivityMenu menu = startMenu();
		// The all-areas group 900000 is joined first because PushTestSupport sets interest type 0.
		waitFor(() -> server.groups.getOrDefault("900000", Collections.emptySet()).contains(cuid()));

		LocationInfo area = new LocationInfo();
		area.setId("4113500000");
		menu.registerInterests(List.of(area));
		// The expected group id is 9 followed by the area id's first eight digits, so 4113500000
		// gives 941135000; joining it also leaves 900000.
		waitFor(() -> server.groups.getOrDefault("941135000", Collections.emptySet()).contains(cuid())
				&& !server.groups.get("900000").contains(cuid()));
	}

	@Test
	public void alertsTurnedOffThenOnInSettingsLeaveThenJoinTheAllAreasGroup() throws Exception {
		startMenu();
		waitFor(() -> server.groups.getOrDefault("900000", Collections.emptySet()).contains(cuid()));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Alerts start out agreed, so this first click turns them off.
		settings.findViewById(ViewResIds.cb_setting_alert).performClick();
		waitFor(() -> !server.groups.get("900000").contains(cuid()) && !AppPrefs.isPushAlarmAgree(app));

		settings.findViewById(ViewResIds.cb_setting_alert).performClick();
		// Turning alerts back on asks for confirmation; idling the looper lets that dialog show
		// before its positive button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.groups.get("900000").contains(cuid()) && AppPrefs.isPushAlarmAgree(app));
	}

	@Test
	public void alertOverMqttOpensThePopupInTheAppLanguageSpeaksItAndIsAcknowledged() throws Exception {
		AppPrefs.setAppLanguage(app, "JP");
		AppPrefs.setUseTts(app, true);
		// The shadow engine reports a language as available only after it is added, and speaking
		// Japanese needs it.
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
		startMenu();
		waitFor(() -> server.groups.containsKey("900000"));

		// send returns the PSIDs the message reached, and only this device is subscribed to
		// 900000; the Japanese text is what the popup must show, since the app language is JP.
		assertEquals(List.of(psid()), server.send("900000", alert("Earthquake", "地震", "0000000000")));
		// The popup is started away from the test's thread, so the test polls until a start is
		// recorded and then builds the popup from that intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
		PushPopupActivity activity = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
		assertEquals("地震", shadowOf(activity.dialog).getMessage().toString());
		assertEquals("防災情報アプリ", shadowOf(activity.dialog).getTitle().toString());
		// two seconds on, the speech engine is started; once it is ready, it reads the alert
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow engine never calls its init listener by itself, so success is reported by
		// hand, and the alert is spoken only then.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("地震", tts.getLastSpokenText());

		// Each delivered alert yields two acks, send_result and sent_ack, whose order isn't fixed,
		// so they are sorted before comparing.
		waitFor(() -> server.acks.size() == 2);
		List<String> acks = new ArrayList<>();
		for (Map<String, String> ack : server.acks) acks.add(ack.get("ACK") + " " + ack.get("SEQNO") + " " + ack.get("PSID") + " " + ack.get("CUID"));
		Collections.sort(acks);
		assertEquals(List.of("send_result 1 " + psid() + " " + cuid(), "sent_ack 1 " + psid() + " " + cuid()), acks);

		// the same alert again reaches the device, and is dropped as a duplicate
		server.send("900000", alert("Earthquake", "地震", "0000000000"));
		// Two more acks show that the repeat arrived and was answered; the idle then gives any
		// popup start a chance before the test asserts that none happened.
		waitFor(() -> server.acks.size() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void networkChangeReconnectsAndReallocationAsksForABroker() throws Exception {
		startMenu();
		String psid = psid();
		server.subscribed.clear();
		// The client is dropped from the broker's side with the subscriptions cleared, so a later
		// resubscription proves that a reconnect happened.
		server.broker.disconnectClient(psid);
		waitFor(() -> !UPNSJobService.connection.isConnected());
		// This connectivity broadcast is what triggers the reconnect.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> server.subscribed.contains(psid));

		// after failed reconnects to a broker that is gone, the service asks for another one
		// (the request is spread over a random delay up to the reallocation interval, here one second)
		PushUtils.saveStringConfig("UPNS_SERVER_URL", "tcp://127.0.0.1:1", app);
		// Sets the reallocation interval to 1000 ms under the key the service reads.
		PushUtils.saveIntConfig(UPNSJobService.getInstance().retryReallocateKey, 1000, app);
		server.subscribed.clear();
		server.broker.disconnectClient(psid);
		UPNSJobService.lastConnectTime = 0;
		// The restart broadcast carries the REALLOCATE action, so the service tries the broker at
		// port 1 and, failing, asks the server for another.
		app.sendBroadcast(new Intent(app.getPackageName() + ".RESTART_PUSHSERVICE").setClass(app, ServiceHandleReceiver.class)
				.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE"));
		waitFor(() -> server.subscribed.contains(psid));
		assertTrue(server.requests.contains("reAllocateUpns.ctl"));
		// The reallocation reply replaces the port 1 address with this test's broker.
		assertEquals("tcp://127.0.0.1:" + server.brokerPort(), PushUtils.readStringSafe("UPNS_SERVER_URL", app));

		// a connect from the main thread (as the network change's) doesn't wait for a broker that doesn't answer
		try (ServerSocket silent = new ServerSocket(0)) {
			PushUtils.saveStringConfig("UPNS_SERVER_URL", "tcp://127.0.0.1:" + silent.getLocalPort(), app);
			UPNSJobService.disconnect();
			long start = System.currentTimeMillis();
			UPNSJobService.getInstance().connect(app);
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
		// Lets the pending connect attempt finish before teardown resets the library.
		waitFor(() -> !UPNSJobService.getInstance().connecting);
	}

	@Test
	public void refusedAuthKeyIsAskedForAgainOnce() throws Exception {
		startMenu();
		int asked = count("asking_authorization.ctl");
		int sent = count("rcv_register_usergroup_user.ctl");
		// With no keys on record, the server refuses the key the device holds.
		server.authKeys.clear();
		UpnsPushManager.getInstance().regGroup(app, "941135000");
		waitFor(() -> server.groups.containsKey("941135000"));
		// The group request goes out twice around exactly one new authorization request: a
		// refusal, one re-ask, then success.
		assertEquals(sent + 2, count("rcv_register_usergroup_user.ctl"));
		assertEquals(asked + 1, count("asking_authorization.ctl"));
	}

	/** an alert as UPNSMessageArrivedReceiver gets it, here without the raw bytes */
	boolean shown(String text, String locations) throws Exception {
		// The JSON is built by concatenation, so text and locations must not contain quotes or
		// backslashes; SEQNO is always 1.
		String json = "{\"SEQNO\":\"1\",\"EXT\":{\"english\":\"" + text + "\",\"locations\":\"" + locations + "\"}}";
		app.sendBroadcast(new Intent(app.getPackageName() + ".UPNS_MESSAGE_ARRIVED").putExtra("JSON", json));
		// The receiver runs on the main looper, so idling delivers the broadcast and any popup
		// start it causes.
		shadowOf(Looper.getMainLooper()).idle();
		Intent popup = shadowOf(app).getNextStartedActivity();
		// Counts as shown only when the started popup carries exactly this text, so a popup for
		// another alert does not count.
		return popup != null && text.equals(popup.getStringExtra("MESSAGE"));
	}

	@Test
	public void alertsAreShownForTheUsersRegionsOnly() throws Exception {
		AppPrefs.setAppLanguage(app, "US");
		// Interest type 1 limits alerts to the stored interest areas, which here is only
		// 4113500000.
		AppPrefs.setInterestLocationType(app, 1);
		LocationInfo area = new LocationInfo();
		area.setId("4113500000");
		area.setInterest(true);
		LocationDatabase.getInstance(app).insertLocations(List.of(area));

		assertTrue(shown("Seongnam", "4113500000"));
		// Locations may list several ids separated by |; this list is expected to match the stored
		// area.
		assertTrue(shown("Gyeonggi", "1100000000|4100000000"));
		// An alert for 0000000000 is shown regardless of the stored areas.
		assertTrue(shown("Everywhere", "0000000000"));
		assertFalse(shown("Busan", "2611053000"));
		// The same text and locations a second time is not shown again, even with other alerts in
		// between.
		assertFalse(shown("Seongnam", "4113500000"));
		AppPrefs.setPushAlarmAgree(app, false);
		// With alerts turned off, nothing is shown.
		assertFalse(shown("Suwon", "4111000000"));
	}

	/**
	 * Shared by the two receivers below and cleared by the test that uses them; it is static
	 * because the receivers are built from class names.
	 */
	static final List<String> received = new ArrayList<>();

	public static class FirstReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add("first");
		}
	}

	/**
	 * Overrides onReceive without calling super, so each call records only second.
	 */
	public static class SecondReceiver extends FirstReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add("second");
		}
	}

	@Test
	public void eachReceiverTheAppSetsForAnActionGetsItsIntentsOnce() throws Exception {
		received.clear();
		// Registers both receiver classes by name for the .ACTION_UPNS action suffix.
		PushUtils.putReceiverClasses(".ACTION_UPNS", new ArrayList<>(List.of(FirstReceiver.class.getName(), SecondReceiver.class.getName())));
		PushUtils.broadcastIntent(app, new Intent(app.getPackageName() + ".ACTION_UPNS"));
		PushUtils.broadcastIntent(app, new Intent(app.getPackageName() + ".ACTION_UPNS"));
		shadowOf(Looper.getMainLooper()).idle();
		// The delivery order between receivers isn't fixed, so the list is sorted; two broadcasts
		// must give each receiver exactly two calls.
		Collections.sort(received);
		assertEquals(List.of("first", "first", "second", "second"), received);
	}
}
