/*
 * Handles incoming FCM data messages. It logs the message metadata, then passes the data map to
 * PushNotificationManager tagged "FCM". A message whose data text contains DOZ_DUMMY goes to the
 * parent service's handler instead and is not processed further here.
 */
package kr.go.syvatia.disasteralert_eng.receiver;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import push.common.PushLog;

import messaging.PushMessagingService;

import kr.go.syvatia.disasteralert_eng.App;

import push.PushNotificationManager;

public class DisasterFirebaseIntentService extends PushMessagingService {
    public App app;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("GCMIntentService", "onMessageReceived FCM");
        // The cast requires the application context to be an App; any other type throws
        // ClassCastException before the data is logged.
        app = (App)getApplicationContext();
        Log.e("GCMIntentService", "getData: "+remoteMessage.getData());
        PushLog.info("onMessageReceived", "data : " + remoteMessage.getData().toString());
        PushLog.info("onMessageReceived", "collapsekey : " + remoteMessage.getCollapseKey());
        PushLog.info("onMessageReceived", "from : " + remoteMessage.getFrom());
        PushLog.info("onMessageReceived", "messageid : " + remoteMessage.getMessageId());
        PushLog.info("onMessageReceived", "msg type : " + remoteMessage.getMessageType());
        PushLog.info("onMessageReceived", "getTo : " + remoteMessage.getTo());
        PushLog.info("onMessageReceived", "sentTime : " + remoteMessage.getSentTime());
        PushLog.info("onMessageReceived", " Ttl : " + remoteMessage.getTtl());

        //메시지 처리
        if(remoteMessage.getData().toString().contains("DOZ_DUMMY")){
            // The check matches the marker anywhere in the map's string form, whether in a key or
            // a value. The base service handles such a message, and the return skips notification
            // dispatch.
            super.onMessageReceived(remoteMessage);
            return;
        }

        // The raw data map is forwarded unchanged. "FCM" tags the source, unlike the "UPNS" tag
        // used by the broadcast receiver.
        PushNotificationManager.sendMessage(this.getApplicationContext(), remoteMessage.getData(), "FCM");
    }
}
