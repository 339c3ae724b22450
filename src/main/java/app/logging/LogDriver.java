/*
 * The output side of Logger: write receives each enabled entry, and close releases whatever the
 * driver holds.
 */
package app.logging;

import app.logging.entries.ExceptionLogEntry;

/**
 * Where a Logger's entries end up. The Logger hands entries over one at a time from its writer
 * thread, and closes the driver when it is replaced.
 */
public interface LogDriver {
    void write(ExceptionLogEntry entry);

    void close();
}
