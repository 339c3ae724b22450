/*
 * Holds app-wide state: the application context, a weak reference to the current activity, one
 * toast, one progress dialog, and a preferences store for first-run and language settings.
 * onCreate opens the preferences and registers lifecycle callbacks. Those callbacks point
 * activityRef at the most recently created, started or resumed activity. They clear it when that
 * same activity pauses, stops or is destroyed.
 */
package kr.go.syvatia.disasteralert_eng;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.common.StringRes;

public class App extends Application {
    public static Context appContext;
    /**
     * Held weakly so the current activity can still be collected; readers must check both the
     * reference and its get() for null.
     */
    public static WeakReference activityRef = null;

    public Toast toast;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public boolean languageFlag = false;
    public ProgressDialog progressDialog = null;

    public static WeakReference getActivityRef() {
        return activityRef;
    }

    public static WeakReference setActivityRef(WeakReference activityRef) {
        App.activityRef = activityRef;
        return activityRef;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns true if either the mobile or the Wi-Fi network reports connected; no other network
     * type is checked.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);

    }

    /**
     * toast is assigned only in showToast, so that must have run at least once before this is
     * called.
     */
    public void cancelToast() { toast.cancel(); }

    /**
     * Defaults to true when the flag was never written, so a fresh install counts as a first run.
     */
    public boolean isFirstRun() {
        return prefs.getBoolean("FIRST_RUN_CHECK", true);
    }

    public boolean isLanguageFlagSet() {
        return prefs.getBoolean("FLAG_SETTING_LANG", false);
    }

    public String getLanguage(){
        return prefs.getString("SETTING_LANG", "");
    }

    /**
     * Maps the stored code to a locale; for example "TH" gives th_TH and "VN" gives vi_VN, while
     * "EN", an unset value or any unknown code falls back to English.
     */
    public Locale getLocale(){

        String lang = prefs.getString("SETTING_LANG", "");

        Locale locale;

        switch (lang){
            case "CN" :
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "JP" :
                locale = Locale.JAPAN;
                break;
            case "TW" :
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "TH" :
                locale = new Locale("th", "TH");
                break;
            case "VN" :
                locale = new Locale("vi", "VN");
                break;
            case "EN" :
            default:
                locale = Locale.ENGLISH;
                break;
        }

        return locale;
    }

    public void showToast(Context context, String message) {
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Below Android 11 the code treats the toast's view as a LinearLayout whose first child is
        // the message TextView, then centres and enlarges it; on 11 and up the toast keeps the
        // system look.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView messageTextView = (TextView) linearLayout.getChildAt(0);
            toast.setGravity(Gravity.CENTER, 0, 0);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setTextSize(20);
        }
        toast.show();
    }

    /**
     * The same editor from onCreate serves every setter, and apply writes the change without
     * waiting for disk.
     */
    public void setFirstRun(boolean isFirstRun) {
        prefsEditor.putBoolean("FIRST_RUN_CHECK", isFirstRun);
        prefsEditor.apply();
    }

    public void setLanguageFlag(boolean languageFlag) {
        prefsEditor.putBoolean("FLAG_SETTING_LANG", languageFlag);
        prefsEditor.apply();
    }

    public void setLanguage(String language){
        prefsEditor.putString("SETTING_LANG", language);
        prefsEditor.apply();
    }

    /**
     * Any dialog already shown is torn down first, so only one exists at a time; the new one
     * cannot be dismissed by the user.
     */
    public void showProgress(Context mContext) {
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(mContext.getString(StringRes.setting_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate() {
        // prefs and the editor are set up before anything else because every getter and setter
        // above uses them without a null check.
        prefs = getSharedPreferences("EmergencyReady", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
        super.onCreate();

        appContext = getApplicationContext();
        // Turns off HTTP keep-alive for the whole process, so connections are not reused between
        // requests.
        System.setProperty("http.keepAlive", "false");

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                setActivityRef(new WeakReference(activity));
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                setActivityRef(new WeakReference(activity));
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                setActivityRef(new WeakReference(activity));
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Clearing only when the ref still points at this activity keeps an older
                // activity's pause from wiping a newer one's reference; the shared WeakReference
                // is emptied in place and replaced on the next create, start or resume.
                if (getActivityRef() != null && getActivityRef().get() == activity) {
                    getActivityRef().clear();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (getActivityRef() != null && getActivityRef().get() == activity) {
                    getActivityRef().clear();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (getActivityRef() != null && getActivityRef().get() == activity) {
                    getActivityRef().clear();
                }
            }
        });
    }
}
