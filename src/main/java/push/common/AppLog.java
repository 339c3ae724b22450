/*
 * A static logger under one fixed tag. info, debug, verbose and trace depend on logEnabled, while
 * warn, error, exception and message always write. exception and message also return the text they
 * logged, so callers can log and build an error report in one call.
 */
package push.common;

import android.util.Log;

/**
 * Untagged push library log. Errors, warnings and exceptions always go to logcat; the other levels
 * only when logEnabled is set (the config's log tag).
 */
public class AppLog {

    private static final String TAG = "PushLib";

    /**
     * False by default, so the gated levels stay silent until it is set.
     */
    public static boolean logEnabled;

    public static void info(String msg) {
        if (logEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (logEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void verbose(String msg) {
        if (logEnabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void trace(String msg) {
        if (logEnabled) {
            // trace writes at the verbose level, because Log has no separate trace level.
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Logs the exception and returns its stack trace text for an error report. */
    public static String exception(Throwable e) {
        String text = Log.getStackTraceString(e);
        Log.e(TAG, text);
        return text;
    }

    /** Logs the message and returns it as error-report text, with the thread it came from. */
    public static String message(String msg) {
        // Example: msg "x" logged on the main thread gives "[main] x".
        String text = "[" + Thread.currentThread().getName() + "] " + msg;
        Log.e(TAG, text);
        return text;
    }
}
