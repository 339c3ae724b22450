/*
 * log checks the entry's type bit and queues the entry, and start launches one daemon thread that
 * takes entries in order and writes each to the current driver. Entries logged before start stay
 * queued and are written once the thread runs. The queue is unbounded, so offer never blocks or
 * drops an entry.
 */
package app.logging;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.logging.entries.ExceptionLogEntry;

/**
 * Filters entries by level bits and hands the enabled ones to the driver on a writer thread, so
 * the code that logs never waits for the output. levels is a bit set: 31 enables bits 1, 2, 4, 8
 * and 16.
 */
public class Logger {
    private final BlockingQueue<ExceptionLogEntry> queue = new LinkedBlockingQueue<>();
    /**
     * volatile so that a driver swapped by setDriver is seen by the writer thread when it takes
     * its next entry.
     */
    private volatile LogDriver driver;
    private volatile int levels;
    private Thread writer;

    public Logger(LogDriver driver, int levels) {
        this.driver = driver;
        this.levels = levels;
    }

    /**
     * Starts the writer thread. It is a daemon, so it never keeps the process alive.
     */
    public synchronized void start() {
        if (writer != null) {
            return;
        }
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        ExceptionLogEntry entry = queue.take();
                        driver.write(entry);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and lets the thread end. No entries are written
                    // after that.
                    Thread.currentThread().interrupt();
                }
            }
        }, "Logger");
        writer.setDaemon(true);
        writer.start();
    }

    public boolean isEnabled(int type) {
        // Example: levels 31 and type 8 give 31 & 8 = 8, so the entry is enabled. Levels 7 and
        // type 8 give 0, so it is dropped.
        return (levels & type) != 0;
    }

    public void log(ExceptionLogEntry entry) {
        if (isEnabled(entry.getType())) {
            queue.offer(entry);
        }
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public LogDriver getDriver() {
        return driver;
    }

    public void setDriver(LogDriver driver) {
        this.driver = driver;
    }
}
