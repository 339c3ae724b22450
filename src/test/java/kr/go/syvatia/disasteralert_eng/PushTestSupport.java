/*
 * Gives each push test a fresh library state, a local push server in front of an API server, and a
 * device that agreed to alerts. start runs before each test and stop after it. Both call
 * newProcess, so no static state from one test reaches the next. waitFor is how tests wait for
 * work that finishes on background threads and the main looper.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.common.AppPrefs;
import app.device.CommonUtils;
import app.location.LocationDatabase;
import app.push.UpnsPushManager;
import app.push2.PushUtils;
import app.storage.PushStorage;
import kr.go.syvatia.disasteralert_eng.push.TTSManager;
import m.client.push.library.service.UPNSJobService;
import push.core.PushClient;
import pushserver.PushServer;

/** What the push tests share: the push stand-in (with the API stand-in behind it) as the app's proxy, a device whose user allowed alerts, a new process. */
public abstract class PushTestSupport {
	PushServer server;
	Application app;

	@Before
	public void start() throws Exception {
		newProcess();
		// Port 0 lets both servers take free ports; the API server reads its data directory and
		// the app's AESenc asset folder.
		server = new PushServer(0, new ApiServer(0, Paths.get("stubs/server/apiserver/data"), Paths.get("src/main/assets/AESenc")));
		// These proxy properties send the app's plain HTTP requests to the push server, whatever
		// host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		// a device with an id whose user allowed notifications and alerts for the whole country
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// A fixed ANDROID_ID keeps the derived device ids the same across tests.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppPrefs.setPushAlarmAgree(app, true);
		AppPrefs.setInterestLocationType(app, 0);
	}

	@After
	public void stop() throws Exception {
		// The library is reset while its server still runs, so its connection is closed before the
		// broker goes away.
		newProcess();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The library keeps its state in statics: starts it over as a new process would. */
	static void newProcess() throws Exception {
		// A pending reconnect is cancelled before the instance is cleared, since after that it can
		// no longer be reached.
		if (UPNSJobService.instance != null) UPNSJobService.instance.cancelScheduledReconnect();
		UPNSJobService.disconnect();
		UPNSJobService.instance = null;
		UPNSJobService.handleReceiver = null;
		UPNSJobService.serverConfigRequested = false;
		UpnsPushManager.initialized = false;
		UpnsPushManager.config = null;
		UpnsPushManager.lastRegisterTime = 0;
		UpnsPushManager.mode = UpnsPushManager.normalMode;
		PushUtils.stringCache.clear();
		PushUtils.receiverMap.clear();
		PushUtils.receiverClasses.clear();
		PushUtils.localReceivers.clear();
		PushUtils.receiverPaths.clear();
		PushClient.authRetryCount = 0;
		PushStorage.instance = null;
		LocationDatabase.instance = null;
		TTSManager.Companion.release();
		// LocalBroadcastManager keeps a static instance bound to the first context; clearing it by
		// reflection makes the next getInstance bind to the new test's application.
		Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
		lbm.setAccessible(true);
		lbm.set(null, null);
	}

	/** runs the main looper (its clock ahead of real time) until the condition holds */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 300 rounds, each moving the main looper 200 ms ahead and sleeping 50 ms so
		// background threads progress: about 60 s of looper time and 15 s of real time.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		// Asserting again makes a condition that is still false after the last round fail the
		// test.
		assertTrue(condition.getAsBoolean());
	}

	String cuid() {
		return CommonUtils.getDeviceId(app);
	}

	int count(String endpoint) {
		return Collections.frequency(server.requests, endpoint);
	}
}
