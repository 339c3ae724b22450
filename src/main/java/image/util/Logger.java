package image.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class Logger {

    /**
     * volatile so a change made on one thread is seen by logging on others.
     */
    public volatile static boolean enabled = true;
    public volatile static boolean verbose = false;

    public static void logVerbose(String message, Object... args) {
        if (verbose) {
            println(Log.DEBUG, null, message, args);
        }
    }

    public static void logError(String message, Object... args) {
        println(Log.ERROR, null, message, args);
    }

    public static void logThrowable(Throwable e) {
        println(Log.ERROR, e, null);
    }

    public static void logInfo(String message, Object... args) {
        println(Log.INFO, null, message, args);
    }

    public static void logWarn(String message, Object... args) {
        println(Log.WARN, null, message, args);
    }

    /**
     * Print log message via {@link Log}
     *
     * @param priority One of {@link Log#VERBOSE}, {@link Log#DEBUG}, {@link Log#INFO}, {@link Log#WARN}, {@link
     *                 Log#ERROR}, {@link Log#ASSERT}.
     * @param message  Message for log
     * @param args     Arguments for message
     */
    public static void println(int priority, Throwable error, String message, Object... args) {
        if (!enabled) return;

        // Formatting runs only with arguments, so a message containing % and no args is logged
        // unchanged.
        if (args.length > 0) message = String.format(message, args);

        if (error != null) {
            // logThrowable passes no message, so the throwable's own message heads the stack
            // trace.
            if (message == null) message = error.getMessage();
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(error));
        }

        Log.println(priority, ImageLoader.TAG, message);
    }

    public static void setVerbose(boolean verbose) {
        Logger.verbose = verbose;
    }
}
