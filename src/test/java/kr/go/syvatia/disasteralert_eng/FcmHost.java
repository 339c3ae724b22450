/*
 * Carries FCM messages queued on the push server to the app's messaging service inside a
 * Robolectric test. deliver first runs the services the app has started, then fetches the messages
 * after the read index as JSON and turns each one addressed to this install into an intent for the
 * app's service. The read counter is the only state kept between calls, so each deliver handles
 * only the messages added since the last one.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;

/**
 * Plays Google Play services' part beside the FCM stand-in (stubs/java/com/google/firebase): runs
 * the app's messaging service for each start the stand-in made (a new token), and hands it each
 * FCM message the push stand-in recorded (GET /fcm) for this install's token or for a topic it
 * subscribed to, as a com.google.firebase.MESSAGING_EVENT with the data as extras.
 */
class FcmHost {
	final Application app;
	/** the push stand-in, e.g. http://127.0.0.1:8089 */
	final String server;
	/** messages of the push stand-in read so far */
	int read;

	FcmHost(Application app, String server) {
		this.app = app;
		this.server = server;
	}

	void deliver() throws Exception {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) run(started);
		SharedPreferences fcm = app.getSharedPreferences("com.google.firebase.messaging", 0);
		String messages;
		// from=read asks only for unseen messages. read grows for every message, delivered or not,
		// so a skipped message is never fetched again.
		try (InputStream in = new URL(server + "/fcm?from=" + read).openStream()) {
			messages = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (JsonElement message : JsonParser.parseString(messages).getAsJsonObject().getAsJsonArray("messages")) {
			read++;
			Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
			// Every JSON field becomes a string extra; "to" is read for routing and then removed,
			// so the service sees only the message data.
			for (Map.Entry<String, JsonElement> field : message.getAsJsonObject().entrySet()) event.putExtra(field.getKey(), field.getValue().getAsString());
			String to = event.getStringExtra("to");
			event.removeExtra("to");
			// A message is delivered when "to" equals the stored token, or when it starts with
			// /topics/ and the rest is a subscribed topic; "/topics/disaster_alert_eng" is cut at
			// index 8 to "disaster_alert_eng".
			if (to.equals(fcm.getString("token", null)) || to.startsWith("/topics/") && fcm.getStringSet("topics", new HashSet<>()).contains(to.substring(8))) {
				// The service is resolved from the app's manifest by action and package, and its
				// class name is set so run can build it.
				ResolveInfo service = app.getPackageManager().resolveService(event, 0);
				run(event.setClassName(app, service.serviceInfo.name));
			}
		}
	}

	/** starts the service and waits until it has handled the intent and stopped itself */
	void run(Intent intent) throws Exception {
		// The component class is loaded as a Service subclass and sent one start command with
		// flags 0 and start id 1. destroy runs only after the service has stopped itself, so its
		// work is finished first.
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		PushTestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}
}
