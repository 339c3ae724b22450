/*
 * A single-method callback that hands back the FCM token string.
 */
package push.callback;

/**
 * Receives the FCM registration token fetched by PushUtils.fetchFcmToken; an empty token means the
 * fetch failed.
 */
public interface RegIdCallback {

    void onToken(String token);
}
