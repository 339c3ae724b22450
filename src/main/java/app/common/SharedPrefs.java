/*
 * Reads and writes single values in one private SharedPreferences file named after the app's
 * package, opened through the given Context on every call. Getters return the supplied default, or
 * null for strings, when a key is absent; setters commit each change on its own.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefs {
    //===================================================================================
    //Methods
    //===================================================================================
  	
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);

        // getBoolean throws ClassCastException if the key holds a value of another type.
        return sharedPref.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);

        return sharedPref.getInt(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);

        // Returns null for an absent key, so callers such as getAppLanguage get null until a value
        // is put.
        return sharedPref.getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread; its success flag is
        // discarded.
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedPref.edit();
        
        editor.putBoolean(key, value);
        editor.commit();
    }

}
