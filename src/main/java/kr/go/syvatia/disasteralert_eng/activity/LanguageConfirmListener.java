/*
 * Applies a language confirmed in the dialog that LanguageSpinnerListener shows for rows 4 and 5.
 * It stores the language code in AppPrefs and App, writes the locale into the one-element array
 * shared with the spinner listener, updates the activity's resources with that locale and restarts
 * the menu through restartApp.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;

import java.util.Locale;

import app.common.AppPrefs;

public class LanguageConfirmListener implements DialogInterface.OnClickListener {
    public final LanguageSpinnerListener spinnerListener;
    public final int index;
    public final Locale[] locales;
    public final Configuration configuration;

    public LanguageConfirmListener(LanguageSpinnerListener spinnerListener, int index, Locale[] locales, Configuration configuration) {
        this.spinnerListener = spinnerListener;
        this.index = index;
        this.locales = locales;
        this.configuration = configuration;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only indexes 4 and 5 set a locale; any other value leaves locales[0] as the spinner
        // listener left it.
        switch (index) {
            case 4: AppPrefs.setAppLanguage(spinnerListener.context, "VN");
                spinnerListener.app.setLanguage("VN");
                locales[0] = new Locale("vi", "VN");
                break;
            case 5: AppPrefs.setAppLanguage(spinnerListener.context, "TH");
                spinnerListener.app.setLanguage("TH");
                locales[0] = new Locale("th", "TH");
                break;
        }
        configuration.locale = locales[0];
        spinnerListener.activity.getResources().updateConfiguration(configuration, spinnerListener.activity.getResources().getDisplayMetrics());
        dialog.dismiss();
        ActivityMenu.restartActivity(spinnerListener.activity);
    }
}
