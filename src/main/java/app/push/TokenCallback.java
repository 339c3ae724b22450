/*
 * Receives the FCM registration token for a TokenTask and turns it into a GCM registration
 * broadcast. An empty token is reported in debug mode and logged, and a non-empty one is stored as
 * GCM_PSID. A PushMessage is then built from the task's user, the device id, the token and the
 * static config fields, and sent as the package's .ACTION_GCM intent with BUNDLE set to
 * .GCM_REG_SERVICE_AND_USER. It reads UpnsPushManager's static config, which TokenTask loads
 * before starting the fetch.
 */
package app.push;

import android.content.Intent;
import android.text.TextUtils;

import push.common.AppLog;
import push.common.PushLog;
import push.common.PushMessage;

import push.callback.RegIdCallback;

import app.push2.PushUtils;

import push.core.ErrorReporter;

public class TokenCallback implements RegIdCallback {


    /**
     * Supplies the context, cuid and cname used for the stored values and the message; it is set
     * once in the constructor.
     */
    public final TokenTask tokenTask;

    public TokenCallback(TokenTask tokenTask) {
        this.tokenTask=tokenTask;

    }

    @Override
    public void onToken(String token) {
        PushLog.info("PushHandler", "[registerGcmServiceAndUser] regId: " + token);
        // An empty token (a failed fetch) is logged and sent, which the library answers with 600
        // "token is empty"; the stored token stays.
        if (TextUtils.isEmpty(token)) {
            if (PushUtils.debugMode) {
                ErrorReporter.getInstance(tokenTask.context).report(AppLog.message("gcm token is null"));
            }

            AppLog.error("fcm token is null");
        }
       
        // The user is persisted here only in GCM push type; in other types this callback does not
        // save CUID or CNAME.
        if (UpnsPushManager.getConfig().getPushType().equals("GCM")) {
            PushUtils.saveStringConfig("CUID", tokenTask.cuid, tokenTask.context);
            PushUtils.saveStringConfig("CNAME", tokenTask.cname, tokenTask.context);
        }
        if (!TextUtils.isEmpty(token)) PushUtils.saveStringConfig("GCM_PSID", token, tokenTask.context);

       PushMessage pushMsg = new PushMessage();
       pushMsg.setPackageName(PushUtils.getPackageNameValue(tokenTask.context));
       pushMsg.setCuid( tokenTask.cuid);
       pushMsg.setCname(tokenTask.cname);
       pushMsg.setDeviceId(PushUtils.getDeviceId(tokenTask.context));
       pushMsg.setPsid(token);
       // The type is fixed to GCM whatever the config says, because the psid set above is the FCM
       // token.
       pushMsg.setPushType("GCM");
       pushMsg.setDeviceType(UpnsPushManager.getConfig().getDeviceType());
       pushMsg.setVersion(UpnsPushManager.getConfig().getVersion());
       pushMsg.setCustomerCode(UpnsPushManager.getConfig().getCustomerCode());
       pushMsg.setPolicy(UpnsPushManager.getConfig().getPolicy());

       // The action is built from the app's own package rather than getIntentPrefix, so agent run
       // mode does not change the target.
       Intent intent = new Intent(tokenTask.context.getPackageName() + ".ACTION_GCM");
       intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
       intent.putExtra("regist_push_info", pushMsg);
       PushUtils.broadcastIntent(tokenTask.context, intent);
    }
    
}
