/*
 * Applies lock-screen and screen-on behavior to the held activity through the Activity methods
 * available from API 27.
 */
package util;

import android.app.Activity;
import android.os.Build;

/**
 * Lets an alert activity show over the lock screen and turn the screen on. The window flags
 * FLAG_SHOW_WHEN_LOCKED / FLAG_TURN_SCREEN_ON are deprecated from API 27, where the activity
 * attributes take their place.
 */
public class ActivitySetup {

    public final Activity activity;

    public ActivitySetup(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        // Below API 27, apply does nothing. The window flags are not set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }
}
