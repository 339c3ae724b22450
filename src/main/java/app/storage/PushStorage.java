/*
 * Keeps a JSON object in SharedPreferences that maps each shown alert text to the millisecond time
 * it was saved. isDuplicate looks the text up as a key, save records it with the current time, and
 * cleanUp removes entries older than KEEP_MILLIS. Every call reads or rewrites the whole object.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remembers the alert texts already shown, so the same alert arriving over FCM and UPNS (or
 * delivered twice) pops up once. Each text is kept with the time it was shown, for 24 hours.
 */
public class PushStorage {

    public static final String PREFS_NAME = "PushStorage";
    public static final String KEY_MESSAGES = "shownMessages";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix keeps the product in long arithmetic.
     */
    public static final long KEEP_MILLIS = 24L * 60 * 60 * 1000;

    public static PushStorage instance;

    public final SharedPreferences prefs;

    public PushStorage(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PushStorage getInstance(Context context) {
        if (instance == null) {
            // The application context, when present, is the one stored, so the singleton does not
            // keep an activity alive.
            instance = new PushStorage(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized JSONObject readMessages() {
        try {
            return new JSONObject(prefs.getString(KEY_MESSAGES, "{}"));
        } catch (JSONException e) {
            // Unreadable stored text counts as no messages, so the next write replaces it.
            return new JSONObject();
        }
    }

    public synchronized void writeMessages(JSONObject messages) {
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        prefs.edit().putString(KEY_MESSAGES, messages.toString()).apply();
    }

    /** Drops the texts shown more than 24 hours ago. */
    public synchronized void cleanUp() {
        JSONObject messages = readMessages();
        long now = System.currentTimeMillis();
        List<String> expired = new ArrayList<>();
        Iterator<String> keys = messages.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key with no number reads as 0 and is always dropped. Example: a text saved at
            // 1,000 with now at 86,401,001 gives 86,400,001 > 86,400,000, so it expires.
            if (now - messages.optLong(key, 0) > KEEP_MILLIS) {
                expired.add(key);
            }
        }
        for (String key : expired) {
            messages.remove(key);
        }
        writeMessages(messages);
    }

    public synchronized boolean isDuplicate(String message) {
        return readMessages().has(message);
    }

    public synchronized void save(String message) {
        JSONObject messages = readMessages();
        try {
            messages.put(message, System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        writeMessages(messages);
    }
}
