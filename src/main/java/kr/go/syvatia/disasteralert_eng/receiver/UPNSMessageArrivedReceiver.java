/*
 * Receives the broadcast whose action is the package name plus ".UPNS_MESSAGE_ARRIVED". It logs
 * the raw payload extras, then calls dispatchPayload, which parses the "JSON" extra and forwards
 * its EXT string to PushNotificationManager tagged "UPNS". Any exception inside that path is
 * caught and logged, so a malformed payload is dropped without a notification.
 */
package kr.go.syvatia.disasteralert_eng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import push.common.AppLog;
import push.common.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushNotificationManager;

public class UPNSMessageArrivedReceiver extends BroadcastReceiver {
    /**
     * For gubn "UPNS", EXT is read from the top-level object. For any other gubn, EXT is read from
     * the nested "mps" object. If EXT is absent, ext keeps its initial value and is still
     * forwarded. Example: JSON {"EXT":"abc"} with gubn "UPNS" sends "abc".
     */
    public static void dispatchPayload(Context context, Intent intent, String gubn)
            throws JSONException {
        String data = intent.getExtras().getString("JSON");
        String psid = intent.getExtras().getString("PSID");
        JSONObject jsonObject = null;
        JSONObject jMPS = null;

        jsonObject = new JSONObject(data);
        String ext = "";

        if ("UPNS".equals(gubn)) {
            if (jsonObject.has("EXT")) {
                ext = jsonObject.getString("EXT");
            }
        } else {
            // getJSONObject throws JSONException when "aps" or "mps" is missing or is not an
            // object. A non-UPNS payload therefore needs both keys to reach sendMessage.
            JSONObject jAPS = jsonObject.getJSONObject("aps");
            jMPS = jsonObject.getJSONObject("mps");

            if (jMPS.has("EXT")) {
                ext = jMPS.getString("EXT");
            }

        }

        PushNotificationManager.sendMessage(context, ext, "UPNS");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.verbose("onReceive", "[UPNSCallback] receive action");
        // The token is fetched and logged on every broadcast, before the action is checked.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("onReceive", "Refreshed token: " + refreshedToken);

        // Only this action is processed; any other broadcast reaching the receiver does nothing
        // past the token log.
        if (intent.getAction().equals(
                context.getPackageName() + ".UPNS_MESSAGE_ARRIVED")) { // 푸시가 올 경우
            try {
                String originalPayloadString = intent.getExtras().getString("ORIGINAL_PAYLOAD_STRING");
                byte[] originalPayloadBytes = intent.getExtras().getByteArray("ORIGINAL_PAYLOAD_BYTES");

                AppLog.info("received raw data : " + originalPayloadString);
                // The byte array is decoded as UTF-8 only for logging; a null array logs as
                // "null".
                AppLog.info("received bytes data : " + (originalPayloadBytes == null ? null : new String(originalPayloadBytes, "utf-8")));

                boolean isLocked = PushNotificationManager.isKeyguardLocked(context);
                // Both branches make the same call, so the lock state does not change how the
                // payload is delivered.
                if (isLocked == true) { // 폰이 잠겨있을 경우
                    dispatchPayload(context, intent, "UPNS");
                } else {
                    dispatchPayload(context, intent, "UPNS");
                }

            } catch (NullPointerException e) {
                Log.e("Exception", "" + e);
            } catch (SecurityException e) {
                Log.e("Exception", "" + e);
            } catch (Exception e) {
                // This also catches the JSONException thrown by dispatchPayload; the message is
                // logged and discarded.
                Log.e("Exception", "" + e);
            }
        }
    }
}
