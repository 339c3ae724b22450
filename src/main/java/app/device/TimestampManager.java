/*
 * Stores and reads one timestamp string per app language in the timestamp_prefs file. The language
 * comes from the Language entry in AppSettings, which CommonUtils.applyLanguage writes, and TH and
 * VN share the EN slot. currentTimestamp formats the present time so that callers can save it.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampManager {
    public SharedPreferences prefs;

    public TimestampManager(Context context) {
        prefs = context.getSharedPreferences("timestamp_prefs", Context.MODE_PRIVATE);
    }

    // 현재 타임스탬프를 생성
    public String currentTimestamp() {
        // Gives 14 characters in year, month, day, hour, minute, second order, using a 24-hour
        // clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    // 타임스탬프를 가져오기 (SharedPreferences에서)
    public String getTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        String language = preferences.getString("Language", "EN");
        // TH and VN fall back to the EN key, so language VN reads EN_timestamp; with no stored
        // entry the result is an empty string.
        if (language.equalsIgnoreCase("TH") || language.equalsIgnoreCase("VN")) {
            language = "EN";
        }
        Log.d("TimestampManager", "getTimestamp: " + prefs.getString(language + "_" + "timestamp", ""));
        return prefs.getString(language + "_" + "timestamp", "");
    }

    // 타임스탬프를 저장 (SharedPreferences에)
    public void saveTimestamp(String timestamp, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        String language = preferences.getString("Language", "EN");
        if (language.equalsIgnoreCase("TH") || language.equalsIgnoreCase("VN")) {
            language = "EN";
        }
        Log.d("TimestampManager", "saveTimestamp: " + language + "_" + "timestamp" + " : " + timestamp);
        prefs.edit().putString(language + "_" + "timestamp", timestamp).apply();
    }
}
