/*
 * Sends push-service control broadcasts to the UPNSJobService singleton. Actions are compared with
 * names built from the package name, so the receiver works under any app package, and an action
 * that matches nothing is ignored. A restart reallocates the server only when its ACTION extra is
 * exactly .REALLOCATE_PUSHSERVICE; otherwise it only reconnects when needed.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import m.client.push.library.service.UPNSJobService;
import push.common.PushLog;

/**
 * Starts, stops and restarts the UPNS connection. It receives "&lt;package&gt;.START_PUSHSERVICE"
 * (extra "push_config_info"), ".STOP_PUSHSERVICE" and ".RESTART_PUSHSERVICE" (extra "ACTION":
 * ".RESTART_PUSHSERVICE" or ".REALLOCATE_PUSHSERVICE"), and, registered by UPNSJobService, the
 * screen-on and package-restarted broadcasts, which reconnect when needed. Created by reflection,
 * so it keeps the public no-argument constructor.
 */
public class ServiceHandleReceiver extends BroadcastReceiver {

    public static final String TAG = "ServiceHandleReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Falls back to the given context when there is no application context, so the service
        // calls always get a non-null context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String packageName = context.getPackageName();
        PushLog.info(TAG, "[ServiceHandleReceiver] action: " + action);

        UPNSJobService service = UPNSJobService.getInstance();
        if (action.equals(packageName + ".START_PUSHSERVICE")) {
            service.actionStart(appContext, intent);
        } else if (action.equals(packageName + ".STOP_PUSHSERVICE")) {
            // The pending reconnect is cancelled before disconnecting, so a scheduled reconnect
            // does not bring the connection back after a stop.
            service.cancelScheduledReconnect();
            UPNSJobService.disconnect();
        } else if (action.equals(packageName + ".RESTART_PUSHSERVICE")) {
            // The constant is written first, so a missing extra (null) takes the reconnect branch
            // instead of throwing.
            if (".REALLOCATE_PUSHSERVICE".equals(intent.getStringExtra("ACTION"))) {
                service.actionReallocate(appContext);
            } else {
                service.reconnectIfNecessary(appContext);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_PACKAGE_RESTARTED)) {
            // Screen-on and package-restarted use the same conditional reconnect as a plain
            // restart.
            service.reconnectIfNecessary(appContext);
        }
    }
}
