/*
 * Background job started by PushUtils.requestNewToken: it initializes the push manager, skips
 * token work when no CUID is stored, initializes FCM and asks for a token with a TokenListener
 * bound to this task. doInBackground always returns null; the token arrives later through the
 * listener.
 */
package app.push2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.push.UpnsPushManager;

import push.common.AppLog;
import push.core.ErrorReporter;
import push.fcm.FcmInitializer;

public class TokenTask extends AsyncTask<Void, Void, String> {

    public final Context context;

    public TokenTask(Context context){
        this.context = context;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            Log.d("Push Utils", "new Token");

            UpnsPushManager.getInstance().init(context);

            String cuid = PushUtils.readStringSafe("CUID",context);
            if(TextUtils.isEmpty(cuid))
            {
                // 회원정보가 없으면 전송하지 않는다.
                AppLog.error("CUID IS NULL");
                return null;
            }

            FcmInitializer.initialize(context);
            PushUtils.fetchFcmToken(context, new TokenListener(TokenTask.this));


        } catch (Exception e) {
            e.printStackTrace();
            if(PushUtils.debugMode) {
                ErrorReporter.getInstance(context).report(AppLog.exception(e));
            }
            // Covers failures before the listener is attached; later token failures reach
            // TokenListener as "".
            PushUtils.showTokenFailToast(context);
        }
        return null;
    }

}
