/*
 * Keeps one process-wide reporter that writes each message to the Android error log, tagged with
 * the package name read when the reporter was first created.
 */
package push.core;

import android.content.Context;
import android.util.Log;

/**
 * Reports push library errors while PushUtils.debugMode is on. Each report is written to the
 * device log under the tag "PushErrorReport", prefixed with the app's package name.
 */
public class ErrorReporter {

    public static ErrorReporter instance;

    public final String packageName;

    public ErrorReporter(Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * Synchronized lazy creation. Later calls ignore their context and return the first reporter.
     */
    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void report(String message) {
        Log.e("PushErrorReport", "[" + packageName + "] " + message);
    }
}
