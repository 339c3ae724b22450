/*
 * Wraps SharedPrefs with typed accessors for each app setting, each bound to a fixed key. Each
 * getter supplies the value returned when its key was never written. Every call goes through the
 * package-named preferences file reached from the given Context, so values persist across launches
 * and are shared by all callers.
 */
package app.common;

import android.content.Context;

public abstract class AppPrefs {
    //===================================================================================
    //Variables
    //===================================================================================

    public static String webTextSizeKey = "web_text_size";
    /**
     * Keys held in fields are shared by both accessors of a setting; the other keys are repeated
     * as literals, so renaming one means changing the setter string and the getter string
     * together.
     */
    public static String runningAppKey = "RUNNING_APP";

    //===================================================================================
    //Methods
    //===================================================================================

    // String
  	public static void setAppLanguage(Context context, String value) {
  	  	// SharedPrefs commits synchronously, so the value is written by the time this returns.
  	  	SharedPrefs.putString(context, "appLanguage", value);
  	}

    public static String getAppLanguage(Context context) {
        // Returns null until setAppLanguage has stored a value.
        return SharedPrefs.getString(context, "appLanguage");
    }

    // String
    public static void setRegistrationId(Context context, String value) {
        SharedPrefs.putString(context, "registrationId", value);
    }

    public static String getRegistrationId(Context context) {
        return SharedPrefs.getString(context, "registrationId");
    }

    // boolean
    public static void setRunningApp(Context context, Boolean value) {
        // value is unboxed when passed on, so a null Boolean throws NullPointerException.
        SharedPrefs.putBoolean(context, runningAppKey, value);
    }

    public static Boolean getRunningApp(Context context) {
        // Defaults to false when the key was never written.
        return SharedPrefs.getBoolean(context, runningAppKey, false);
    }

    // boolean
  	public static void setAppLanguageSetting(Context context, boolean value) {
  	  	SharedPrefs.putBoolean(context, "appLanguageSetting", value);
  	}
  	
  	public static boolean isAppLanguageSetting(Context context) {
  		return SharedPrefs.getBoolean(context, "appLanguageSetting", false);
  	}

    // int
    public static void setInterestLocationType(Context context, int value) {
        // Any int is stored as given; no range is checked here.
        SharedPrefs.putInt(context, "interestLocationType", value);
    }

    public static int getInterestLocationType(Context context) {
        // Returns -1 when no type has been stored.
        return SharedPrefs.getInt(context, "interestLocationType", -1);
    }

    // boolean
    public static void setBaseStationSetting(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "baseStationSetting", value);
    }

    public static boolean isBaseStationSetting(Context context) {
        return SharedPrefs.getBoolean(context, "baseStationSetting", false);
    }

    // boolean
    public static void setPushAlarmAgree(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "pushAlarmAgree", value);
    }

    public static boolean isPushAlarmAgree(Context context) {
        return SharedPrefs.getBoolean(context, "pushAlarmAgree", false);
    }

    // boolean
    public static void setPushSettingChanged(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "pushSettingChanged", value);
    }

    // boolean
    public static void setPushSettingPending(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "pushSettingPending", value);
    }

    // boolean
    public static boolean isPushWeatherAlarmAgree(Context context) {
        return SharedPrefs.getBoolean(context, "pushWeatherAlarmAgree", false);
    }

    // boolean
    public static void setSoundNotification(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "soundNotification", value);
    }

    public static boolean isSoundNotification(Context context) {
        // Unlike most flags here, this one defaults to true, so it reads as on until explicitly
        // set to false.
        return SharedPrefs.getBoolean(context, "soundNotification", true);
    }

    // boolean
    public static void setVibrationNotification(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "vibrationNotification", value);
    }

    public static boolean isVibrationNotification(Context context) {
        // Defaults to false, while switchVibration below defaults to true; the two keys are
        // independent.
        return SharedPrefs.getBoolean(context, "vibrationNotification", false);
    }

    // boolean
    public static void setSwitchVibration(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "switchVibration", value);
    }

    public static boolean isSwitchVibration(Context context) {
        return SharedPrefs.getBoolean(context, "switchVibration", true);
    }

    // boolean
    public static void setUseTts(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "useTts", value);
    }

    public static boolean isUseTts(Context context) {
        return SharedPrefs.getBoolean(context, "useTts", false);
    }

    // boolean
    public static void setUseLocationInfoAgree(Context context, boolean value) {
        SharedPrefs.putBoolean(context, "useLocationInfoAgree", value);
    }

    public static boolean isUseLocationInfoAgree(Context context) {
        // Reads false until setUseLocationInfoAgree(context, true) has been called.
        return SharedPrefs.getBoolean(context, "useLocationInfoAgree", false);
    }

    // int
    public static void setWebTextSize(Context context, int value) {
        SharedPrefs.putInt(context, webTextSizeKey, value);
    }

    public static int getWebTextSize(Context context) {
        // Returns 0 when no size has been saved, and reads the same key constant that
        // setWebTextSize writes.
        return SharedPrefs.getInt(context, AppPrefs.webTextSizeKey, 0);
    }

}
