/*
 * Each start method first registers the receiver class paths for the configured push type and then
 * starts its transport. The GCM flag is true only when a config is loaded and its push type is
 * exactly "GCM". Without a config, the UPNS receiver set is registered.
 */
package app.push2;

import android.content.Context;

import app.push.UpnsPushManager;
import push.common.PushConfig;
import push.common.PushLog;
import push.fcm.FcmInitializer;

/**
 * Starts the push transport once the config is loaded: the UPNS (MQTT) service through
 * START_PUSHSERVICE, or Firebase for the GCM type.
 */
public class PushStarter {

    /**
     * Puts the library's receiver classes (service handler, FCM and UPNS action receivers, or only
     * the FCM one for GCM) in place for PushUtils.broadcastIntent.
     */
    public static void init(Context context) {
        PushConfig config = UpnsPushManager.getConfig();
        boolean gcm = config != null && "GCM".equals(config.getPushType());
        PushUtils.registerReceiverPaths(context.getApplicationContext(), gcm);
    }

    /**
     * Starts the UPNS service unless the server stopped it (UPNS_STOP). The service needs the
     * broker address from a registration; before that, registration starts it.
     */
    public static void startUpns(Context context) {
        init(context);
        // A missing UPNS_STOP setting reads as false, so the service is started.
        if (PushUtils.getBooleanConfig("UPNS_STOP", context, false)) {
            PushLog.info("PushStarter", "UPNS service stopped by the server.");
            return;
        }
        UpnsPushManager.getInstance().startPushService(context);
    }

    public static void startGcm(Context context) {
        init(context);
        FcmInitializer.initialize(context);
    }
}
