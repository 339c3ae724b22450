/*
 * A log entry that carries a tag and a caught exception. getType always returns 8, so a Logger
 * keeps the entry only when bit 8 is set in its levels.
 */
package app.logging.entries;

/**
 * An exception caught under a tag (the class name of the logging object), logged at level bit 8,
 * the error level.
 */
public class ExceptionLogEntry {
    public static final int TYPE = 8;

    private final String tag;
    private final Exception exception;

    public ExceptionLogEntry(String tag, Exception exception) {
        this.tag = tag;
        this.exception = exception;
    }

    public int getType() {
        return TYPE;
    }

    public String getTag() {
        return tag;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        // String.valueOf turns a null exception into the text "null" instead of throwing.
        return String.valueOf(exception);
    }
}
