/*
 * Initializes the default FirebaseApp only when no FirebaseApp exists yet, so repeated calls never
 * initialize it twice.
 */
package push.fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Makes sure the default FirebaseApp exists before FirebaseMessaging is used.
 */
public class FcmInitializer {

    public static void initialize(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }
}
