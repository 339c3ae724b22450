/*
 * Runs the FCM token fetch off the main thread for UpnsPushManager.fetchGcmToken. doInBackground
 * checks the network, loads the push config if it is missing, initializes Firebase, deletes the
 * old token when a refresh is flagged, and then hands a TokenCallback built from this task to
 * PushUtils.fetchFcmToken. The result is always null: the token arrives only through the callback,
 * and any exception is reported in debug mode and shown as a failure toast.
 */
package app.push;

import tasks.FirebaseTokenDeleter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import push.fcm.FcmInitializer;
import push.common.AppLog;
import push.common.PushLog;

import app.push2.PushUtils;

import push.core.ErrorReporter;

public class TokenTask  extends AsyncTask<Void,Void,String> {


    /**
     * These fields are read by TokenCallback, which receives this task, to build and store the
     * registration.
     */
    public final UpnsPushManager manager;
    public final Context context;
    public final String cuid;
    public final String cname;


    public TokenTask(UpnsPushManager manager,Context context ,String cuid ,String cname ) {
        this.manager=manager;
        this.context=context;
        this.cuid=cuid;
        this.cname=cname;

    }

    @Override
    public String doInBackground(Void... voids) {

        try{
            if(!PushUtils.checkNetwork(context)) {
                AppLog.error("Network is Not Support");
                return null;
            }

            // TokenCallback reads the static config, so it must exist before the fetch starts.
            if (UpnsPushManager.getConfig() == null) {
                manager.init(context);
            }
            PushLog.info("PushHandler", "Firebase App Init");
            FcmInitializer.initialize(context);


            // The current FCM token is deleted only when the refresh flag is set and a token was
            // stored before; with no stored token nothing is deleted.
            if(PushUtils.needsTokenRefresh(context)) {
                AppLog.info("delete fcm token");
                String old_token = PushUtils.getStringConfig("GCM_PSID", context, "");
                if (!TextUtils.isEmpty(old_token)) {
                    AppLog.info("old token : " + old_token);
                    FirebaseTokenDeleter.delete(FirebaseMessaging.getInstance().deleteToken());
               }

            }

            PushLog.info("PushHandler", "Firebase App Init end ");


            PushUtils.fetchFcmToken(context,new TokenCallback(this));


        }catch(Exception e){
            e.printStackTrace();

            if (PushUtils.debugMode) {
                ErrorReporter.getInstance(context).report(AppLog.exception(e));
            }
            PushUtils.showTokenFailToast(context);
        }
        return null;
    }

}
