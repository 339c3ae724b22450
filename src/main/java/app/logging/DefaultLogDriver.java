/*
 * A LogDriver backed by logcat: each entry is written at error priority with its tag, its text and
 * the exception's stack trace.
 */
package app.logging;

import android.util.Log;

import app.logging.entries.ExceptionLogEntry;

/**
 * Writes entries to logcat under the entry's tag.
 */
public class DefaultLogDriver implements LogDriver {

    @Override
    public void write(ExceptionLogEntry entry) {
        Log.e(entry.getTag(), entry.getMessage(), entry.getException());
    }

    /**
     * Logcat holds no resource of this driver, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
