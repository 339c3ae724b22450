/*
 * A tagged logger that writes to logcat, gated by debugEnabled except for warnings, and copies
 * every line to a file while logFile is set. logFile is the only switch for file output:
 * applyFileLog sets or clears it and stopFileLog clears it. Each write opens the file in append
 * mode and closes it again.
 */
package push.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Push library log with tags. Debug output (the config's log tag) goes to logcat when debugEnabled
 * is set; warnings always do. With file logging applied (the receiver's file-log tag) every line
 * is also appended to push_log.txt in the app's files folder.
 */
public class PushLog {

    /** Debug output on or off (the config's log tag). */
    public static boolean debugEnabled;

    /**
     * Null means no file output.
     */
    private static File logFile;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Remembers the log setting ("Y" or "N") across starts. */
    public static void saveFileLogPref(String flag, Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_LOG", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is already stored when this returns.
        prefs.edit().putString("FILE_LOG", flag).commit();
    }

    /** Saves the flag and, when it is "Y" and enable is true, starts writing the log file. */
    public static void applyFileLog(Context context, String flag, boolean enable) {
        saveFileLogPref(flag, context);
        // Example: flag "y" with enable true turns file logging on, because the match ignores
        // case; flag "Y" with enable false saves Y but leaves the file off.
        if (enable && "Y".equalsIgnoreCase(flag)) {
            logFile = new File(context.getApplicationContext().getFilesDir(), "push_log.txt");
        } else {
            logFile = null;
        }
    }

    public static void stopFileLog() {
        logFile = null;
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
        // This runs whatever debugEnabled says, so file output does not depend on logcat output.
        toFile("I", tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
        toFile("D", tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
        toFile("V", tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        toFile("W", tag, msg);
    }

    /**
     * synchronized keeps lines from different threads from mixing inside the file.
     */
    private static synchronized void toFile(String level, String tag, String msg) {
        // Read once into a local variable, so a stopFileLog call between the check and the write
        // cannot make it null halfway through.
        File file = logFile;
        if (file == null) {
            return;
        }
        // Locale.US keeps the timestamp format the same whatever the device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // true opens the file for appending; try-with-resources closes the writer after each line,
        // even when the write fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat; the caller's log call still returns
            // normally.
            Log.w("PushLog", "log file write failed: " + e.getMessage());
        }
    }
}
