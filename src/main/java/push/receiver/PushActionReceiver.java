/*
 * For every broadcast, strips the subclass's prefix from the bundle and picks the request from
 * what remains. It then builds a fresh anonymous RegisterCallback whose onTaskCompleted sends the
 * completion broadcast. The payload comes from the intent extra that matches the bundle. A
 * broadcast whose bundle lacks the prefix, or names no known request, sends nothing.
 */
package push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import app.push2.PushUtils;
import push.common.AckMessage;
import push.common.PushLog;
import push.common.PushMessage;
import push.core.RegisterCallback;

/**
 * Turns the push library's request broadcasts ("&lt;package&gt;.ACTION_GCM" / ".ACTION_UPNS",
 * extra "BUNDLE" = prefix + REG_SERVICE_AND_USER, RECEIVE_CONFIRM, REG_GROUP or UNREG_GROUP) into
 * receiver-server requests through PushClient. Each result is announced as
 * "&lt;package&gt;.ACTION_COMPLETED" with API_TYPE, BUNDLE (the request's bundle without the
 * prefix, e.g. ".REG_GROUP") and RESULT (the result map as text).
 */
public abstract class PushActionReceiver extends BroadcastReceiver {

    public final String bundlePrefix;
    public final String apiType;

    public PushActionReceiver(String bundlePrefix, String apiType) {
        this.bundlePrefix = bundlePrefix;
        this.apiType = apiType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept because the callback can run after onReceive has
        // returned. The receiver's own context is used only when no application context is
        // available.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String bundle = intent.getStringExtra("BUNDLE");
        PushLog.info(getClass().getSimpleName(), "action: " + intent.getAction() + " bundle: " + bundle);
        if (bundle == null || !bundle.startsWith(bundlePrefix)) {
            return;
        }
        // With a prefix of ".UPNS_", the bundle ".UPNS_REG_GROUP" becomes ".REG_GROUP". That value
        // is both matched below and sent back in the completion broadcast.
        final String resultBundle = "." + bundle.substring(bundlePrefix.length());

        RegisterCallback client = new RegisterCallback() {
            @Override
            public void onTaskCompleted(Map result) {
                Intent completed = new Intent(appContext.getPackageName() + ".ACTION_COMPLETED");
                completed.putExtra("API_TYPE", apiType);
                completed.putExtra("BUNDLE", resultBundle);
                // RESULT carries the result map's toString form, not the map itself.
                completed.putExtra("RESULT", result.toString());
                PushUtils.broadcastIntent(appContext, completed);
            }
        };

        // Each branch reads its payload from a different extra: regist_push_info, receive_msg_info
        // or group_info.
        if (resultBundle.equals(".REG_SERVICE_AND_USER")) {
            client.requestRegisterServiceAndUser(appContext, (PushMessage) intent.getSerializableExtra("regist_push_info"));
        } else if (resultBundle.equals(".RECEIVE_CONFIRM")) {
            client.requestSentAck(appContext, (AckMessage) intent.getSerializableExtra("receive_msg_info"));
        } else if (resultBundle.equals(".REG_GROUP")) {
            client.registerGroup(appContext, intent.getStringExtra("group_info"));
        } else if (resultBundle.equals(".UNREG_GROUP")) {
            client.unregisterGroup(appContext, intent.getStringExtra("group_info"));
        }
    }
}
