/*
 * Handles a tapped row in the language list by showing its caption on the language button. For
 * rows 0 to 3, it stores the language code in AppPrefs and App, sets the matching locale on a new
 * Configuration, updates the activity's resources and restarts the menu. Rows 4 and 5 instead open
 * a confirmation dialog whose yes button is a LanguageConfirmListener and whose no button is a
 * LanguageCancelListener, and nothing is stored until the user answers.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Button;


import java.util.Locale;

import kr.go.syvatia.disasteralert_eng.App;

import app.common.AppPrefs;
import app.common.StringRes;
import app.common.ViewResIds;

import app.ui.CaptionAdapter;

public class LanguageSpinnerListener implements DialogInterface.OnClickListener {
    public final ActivityMenu activity;
    public final CaptionAdapter adapter;
    public final Context context;
    public final App app;
    /**
     * The row selected when the list opened; LanguageCancelListener reads it to restore the button
     * text.
     */
    public final int index;

    public LanguageSpinnerListener(ActivityMenu activity, CaptionAdapter adapter, Context context, App app, int index) {
        this.activity = activity;
        this.adapter = adapter;
        this.context = context;
        this.app = app;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Button btn = activity.findViewById(ViewResIds.bt_setting_spinner_lang);
        btn.setText(adapter.getItem(which).first);

        // 앱 언어 설정
        Locale[] mLocale = new Locale[1];
        Configuration configuration = new Configuration();
        Log.d("init", "mLocale: " + mLocale[0]);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(StringRes.app_lang_translate_info);
        alertDialog.setNeutralButton(StringRes.btn_yes_eng, new LanguageConfirmListener(this, which, mLocale, configuration));
        alertDialog.setNegativeButton(StringRes.btn_no_eng, new LanguageCancelListener(this, btn));

        // Row numbers follow the caption order in showLanguageDialog; any row other than 1 to 5
        // falls to English.
        switch (which) {
            case 1: // 중국(번체)
                AppPrefs.setAppLanguage(ActivityMenu.getContextOf(activity), "TW");
                app.setLanguage("TW");
                mLocale[0] = Locale.TRADITIONAL_CHINESE;
                break;
            case 2: // 중국(간체)
                AppPrefs.setAppLanguage(context, "CN");
                app.setLanguage("CN");
                mLocale[0] = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3: // 일본
                AppPrefs.setAppLanguage(context, "JP");
                app.setLanguage("JP");
                mLocale[0] = Locale.JAPAN;
                break;
            case 4: // 베트남
            case 5: // 태국
                alertDialog.show();
                break;
            default: // 영어
                AppPrefs.setAppLanguage(context, "EN");
                app.setLanguage("EN");
                mLocale[0] = Locale.ENGLISH;
                break;
        }
        // Rows 4 and 5 skip this block and wait for the confirmation dialog.
        if (which < 4) {
            dialog.dismiss();
            configuration.locale = mLocale[0];
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
            ActivityMenu.restartActivity(activity);
        }
    }
}
