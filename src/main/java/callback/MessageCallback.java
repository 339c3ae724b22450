/*
 * The Paho MqttCallback for the UPNS client. messageArrived logs the payload and broadcasts it
 * within the app. When the payload is JSON, it also sends the receive confirm and the read ack,
 * and it then completes a manual broker ack. connectionLost hands reconnection to UPNSJobService.
 */
package callback;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.UpnsPushManager;
import app.push2.PushUtils;
import m.client.push.library.service.UPNSJobService;
import push.common.AckMessage;
import push.common.PushLog;
import push.core.RegisterCallback;

/**
 * MQTT callback of the UPNS connection. Each message that arrives on the PSID topic is handed to
 * the app as the broadcast "&lt;package&gt;.UPNS_MESSAGE_ARRIVED" with the extras JSON (the payload
 * text), PSID (the topic), ORIGINAL_PAYLOAD_STRING and ORIGINAL_PAYLOAD_BYTES, and acknowledged to
 * the receiver server. A lost connection schedules a reconnect.
 */
public class MessageCallback implements MqttCallback {

    public static final String TAG = "MessageCallback";

    public final Context context;

    public MessageCallback(Context context) {
        // Holding the application context, when one exists, keeps this long-lived callback from
        // holding on to a short-lived component.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A null cause logs an empty reason instead of throwing.
        PushLog.warn(TAG, "[UPNSService] connection lost: " + (cause == null ? "" : cause.getMessage()));
        UPNSJobService.getInstance().scheduleReconnect(context);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        byte[] payloadBytes = message.getPayload();
        // Decoded as UTF-8. The raw bytes also travel in ORIGINAL_PAYLOAD_BYTES for receivers that
        // need them unchanged.
        String payload = new String(payloadBytes, "UTF-8");
        PushLog.info(TAG, "[UPNSService] message arrived, topic: " + topic + " payload: " + payload);

        Intent intent = new Intent(context.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("JSON", payload);
        intent.putExtra("PSID", topic);
        intent.putExtra("ORIGINAL_PAYLOAD_STRING", payload);
        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", payloadBytes);

        // Receivers declared for the action in the manifest get it through LocalBroadcastManager;
        // without one the intent goes out as a broadcast limited to this package.
        if (!PushUtils.sendLocalBroadcast(context, ".UPNS_MESSAGE_ARRIVED", intent)) {
            context.sendBroadcast(intent);
        }

        // The receiver server is told that the message reached the device (in the "auto"
        // receive-confirm type; with "manual" the app confirms through sendReceiveConfirm) and
        // that it was handed to the app.
        try {
            // API_TYPE is reported as the PNS id, with UPNS as the default when it is not
            // configured.
            String pnsId = PushUtils.getStringConfig("API_TYPE", context, "UPNS");
            // new JSONObject(payload) throws JSONException for a non-JSON payload. That skips both
            // the receive confirm and the read ack, but the manual broker ack below still runs.
            AckMessage ack = new AckMessage(new JSONObject(payload), topic, pnsId,
                    PushUtils.readStringSafe("CUID", context), PushUtils.getPackageNameValue(context));
            // The confirm type is read again below. Both reads default to auto, so without that
            // setting the confirm is sent and no manual broker ack happens.
            if ("auto".equals(PushUtils.getStringConfig("KEY_RECEIVE_CONFIRM_TYPE", context, "auto"))) {
                UpnsPushManager.getInstance().sendReceiveConfirm(context, ack);
            }
            // The read ack is sent under both confirm types, and its result map is only logged.
            new RegisterCallback() {
                @Override
                public void onTaskCompleted(Map result) {
                    PushLog.info(TAG, "[UPNSService] send result: " + result);
                }
            }.requestReadAck(context, ack);
        } catch (JSONException e) {
            PushLog.warn(TAG, "[UPNSService] payload is not JSON, no ack: " + e.getMessage());
        }

        // With the "manual" receive-confirm type the client was created with manual acks, so the
        // message is acknowledged to the broker once it has been handed over.
        if ("manual".equals(PushUtils.getStringConfig("KEY_RECEIVE_CONFIRM_TYPE", context, "auto"))
                && UPNSJobService.connection != null) {
            // Acknowledges with the message's id and QoS. This step is skipped when no connection
            // object exists.
            UPNSJobService.connection.messageArrivedComplete(message.getId(), message.getQos());
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        PushLog.info(TAG, "[UPNSService] delivery complete: " + token.getMessageId());
    }
}
