/*
 * Completion callback for the push-service registration that TokenListener starts in normal mode:
 * it wraps the result map's text in an ACTION_COMPLETED intent with API_TYPE GCM and BUNDLE
 * .REG_PUSHSERVICE and hands it to PushUtils.broadcastIntent, using the TokenTask context reached
 * through the listener.
 */
package app.push2;

import android.content.Intent;

import push.common.PushLog;

import java.util.Map;

import push.core.RegisterCallback;

public class RegisterPushServiceCallback extends RegisterCallback {

    public final TokenListener listener;

    public RegisterPushServiceCallback(TokenListener listener){
        this.listener = listener;
    }

    @Override
    public void onTaskCompleted(Map result) {
        PushLog.info("GCMInstanceIDListenerService",
                "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());
        Intent bdIntent = new Intent(listener.task.context.getPackageName() + ".ACTION_COMPLETED");
        bdIntent.putExtra("API_TYPE", "GCM");
        bdIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
        bdIntent.putExtra("RESULT", result.toString());
        PushUtils.broadcastIntent(listener.task.context, bdIntent);
    }
}
