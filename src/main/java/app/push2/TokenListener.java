/*
 * Receives the FCM token fetched for a TokenTask, stores it as GCM_PSID when it replaces a
 * different stored token, builds a PushMessage from the stored identity and the push config, and
 * starts registration. Service type MULTI hands registration to registerByMode; otherwise
 * UpnsPushManager.mode picks registerPushService or registerServiceAndUser, whose callbacks
 * broadcast the result through PushUtils.
 */
package app.push2;

import android.text.TextUtils;

import app.push.UpnsPushManager;

import push.callback.RegIdCallback;
import push.common.AppLog;
import push.common.PushConfig;
import push.common.PushMessage;
import push.core.ErrorReporter;

public class TokenListener implements RegIdCallback {

    public final TokenTask task;

    public TokenListener(TokenTask task){
        this.task = task;
    }

    @Override
    public void onToken(final String refreshedToken) {
        // An empty token is only logged, and reported when debugMode is set; nothing is stored or
        // registered.
        if(TextUtils.isEmpty(refreshedToken))
        {
            if(PushUtils.debugMode)
                ErrorReporter.getInstance(task.context).report(AppLog.message("gcm token is null"));

            AppLog.debug("Refreshed token: " + refreshedToken);
            return;
        }

        AppLog.debug("Refreshed token received");

        String preToken = PushUtils.getStringConfig("GCM_PSID", task.context,"");
        // An unchanged token stops here, so registration runs only for a new token.
        if(!TextUtils.isEmpty(preToken) && preToken.equals(refreshedToken))
        {
            AppLog.error("TOKEN IS SAME");
            return;
        }

        PushConfig config = UpnsPushManager.getInstance().getPushConfig(task.context);
        if(config==null) return;

        // refreshedToken is non-empty by now, so only the else-if can apply: with no GCM_PSID
        // stored yet the method returns without saving. Example: stored "" and new "B" stops
        // there; stored "A" and new "B" saves "B" and registers.
        if(TextUtils.isEmpty(refreshedToken))
        {
            if(PushUtils.debugMode)
                ErrorReporter.getInstance(task.context).report(AppLog.message("gcm goken is null"));
        }
        else if (TextUtils.isEmpty(PushUtils.readStringSafe("GCM_PSID", task.context))) {
            AppLog.info("old psid : " + PushUtils.readStringSafe("GCM_PSID", task.context));
            return;
        }

        PushUtils.saveStringConfig("GCM_PSID", refreshedToken, task.context);

        PushMessage pushMessage = new PushMessage();

        pushMessage.setCuid(PushUtils.getStringConfig("CUID", task.context, "GUEST"));
        pushMessage.setCname(PushUtils.getStringConfig("CNAME", task.context, "GUEST"));


        // With service type ALL and device policy the stored identity is replaced by GUEST.
        if (UpnsPushManager.getInstance().getPushConfig(task.context).getPropertyPushType().equals("ALL")
                && config.getPolicy().trim().equals("device")
                )
        {
            pushMessage.setCuid("GUEST");
            pushMessage.setCname("GUEST");
        }

        pushMessage.setPackageName(PushUtils.getPackageNameValue(task.context));
        pushMessage.setDeviceId( PushUtils.getDeviceId(task.context) );

        pushMessage.setPushType("GCM");

        pushMessage.setPsid(refreshedToken);
        pushMessage.setDeviceType(config.getDeviceType());
        pushMessage.setVersion(config.getVersion());
        pushMessage.setCustomerCode(config.getCustomerCode());
        pushMessage.setPolicy(config.getPolicy());

        // MULTI hands registration to registerByMode with the stored identity, and the message
        // built above is not used.
        if( UpnsPushManager.getInstance().getPushConfig(task.context).getPropertyPushType().equals("MULTI") )
        {
            String cuid = PushUtils.getStringConfig("CUID", task.context, "GUEST");
            String cname = PushUtils.getStringConfig("CNAME", task.context, "GUEST");

            UpnsPushManager.getInstance().registerByMode(task.context, cuid, cname);
            return;
        }
        if(UpnsPushManager.mode==UpnsPushManager.normalMode)
            new RegisterPushServiceCallback(TokenListener.this).registerPushService(task.context, pushMessage);
        else
            new RegisterServiceAndUserCallback(TokenListener.this).registerServiceAndUser(task.context, pushMessage);
    }
}
