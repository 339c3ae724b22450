/*
 * Handles FCM callbacks: every received message is treated only as a wake-up signal, and a token
 * change starts the re-registration through PushUtils.
 */
package messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push2.PushUtils;
import m.client.push.library.service.UPNSJobService;
import push.common.PushLog;

/**
 * The push library's FCM service, which app services extend. A new FCM token starts the token
 * re-registration (PushUtils.requestNewToken). The messages the app hands back to it are the
 * server's "DOZ_DUMMY" wake-up pushes: while dummy handling is enabled (USE_DUMMY) they make the
 * UPNS connection reconnect if it was dropped during doze.
 */
public class PushMessagingService extends FirebaseMessagingService {

    public static final String TAG = "PushMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is only logged; nothing in it changes what happens next.
        PushLog.info(TAG, "dummy push received: " + remoteMessage.getData());
        // With dummy handling off the message is dropped after logging; otherwise
        // reconnectIfNecessary decides whether to reconnect.
        if (PushUtils.isDummyEnabled(getApplicationContext())) {
            UPNSJobService.getInstance().reconnectIfNecessary(getApplicationContext());
        }
    }

    @Override
    public void onNewToken(String token) {
        PushLog.info(TAG, "new token: " + token);
        // The new token itself is not passed on; requestNewToken receives only the context.
        PushUtils.requestNewToken(getApplicationContext());
    }
}
