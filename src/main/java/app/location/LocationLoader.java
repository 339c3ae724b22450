/*
 * Holds the region-picker level that LocationRequest.execute reads to choose its query, and posts
 * the resulting list to the dialog's handler. loadLevel must be called before execute, because
 * execute captures the level at that moment. deliver may run on the query thread.
 */
package app.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Says which level of the region picker to load next (1 sido, 2 gugun, 3 dong) and delivers the
 * loaded list to the dialog's handler as a Message whose what is that level and whose obj is the
 * List of LocationInfo. Not the HTTP loader of the same name in app.disaster.data.
 */
public class LocationLoader {
    private final Handler handler;
    /**
     * Starts at 0, which LocationRequest.execute treats as no query, until loadLevel sets 1, 2 or
     * 3.
     */
    private int level;

    /**
     * The activity is the dialog's owner; the lists reach it only through the handler.
     */
    public LocationLoader(Activity activity, Handler handler) {
        this.handler = handler;
    }

    public void loadLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Safe to call from any thread: the message is handled on the handler's thread.
     */
    public void deliver(int level, List<LocationInfo> locations) {
        Message message = handler.obtainMessage(level, locations);
        handler.sendMessage(message);
    }
}
