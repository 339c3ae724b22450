/*
 * Completion callback for the combined service-and-user registration that TokenListener starts
 * outside normal mode: it wraps the result map's text in an ACTION_COMPLETED intent with API_TYPE
 * GCM and BUNDLE .REG_SERVICE_AND_USER and passes it to PushUtils.broadcastIntent with the
 * TokenTask context.
 */
package app.push2;

import android.content.Intent;

import push.common.AppLog;

import java.util.Map;

import push.core.RegisterCallback;

public class RegisterServiceAndUserCallback extends RegisterCallback {

    public final TokenListener listener;

    public RegisterServiceAndUserCallback(TokenListener listener){
        this.listener = listener;
    }

    @Override
    public void onTaskCompleted(Map result) {

        AppLog.info("GCMInstanceIDListenerService"+"[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());
        Intent bdIntent = new Intent(listener.task.context.getPackageName()+".ACTION_COMPLETED");
        bdIntent.putExtra("API_TYPE", "GCM");
        bdIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
        bdIntent.putExtra("RESULT", result.toString());
        PushUtils.broadcastIntent(listener.task.context, bdIntent);
    }
}
