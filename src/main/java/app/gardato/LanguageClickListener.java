/*
 * Handles a pick from the language list: sets the button caption, then for the first four entries
 * stores the code in AppPrefs and the app, applies the locale and schedules a restart at once.
 * Entries 4 and 5 instead show a Yes/No dialog. Its LocaleClickListener applies the change, and
 * its LanguageRevertListener restores the previous caption.
 */
package app.gardato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

import app.common.AppPrefs;
import app.common.StringRes;
import app.ui.CaptionAdapter;

public class LanguageClickListener implements DialogInterface.OnClickListener {
	public final SettingFragment settingFragment;
	public final CaptionAdapter adapter;
	/**
	 * Position of the language that was active when the list opened; LanguageRevertListener uses
	 * it to put the caption back.
	 */
	public final int index;
	
	public LanguageClickListener(SettingFragment settingFragment, CaptionAdapter adapter, int index) {
		this.settingFragment = settingFragment;
		this.adapter = adapter;
		this.index = index;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i) {
		settingFragment.languageButton.setText(adapter.getItem(i).first);

		// One-slot holder shared with LocaleClickListener, so a later Yes click can fill the
		// locale that this method leaves null for entries 4 and 5.
		Locale[] locale = {null};
		Configuration conf = new Configuration();
		Log.d("init", "mLocale: "+ locale[0]);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(settingFragment.getActivity());
		alertDialog.setMessage(StringRes.app_lang_translate_info);
		alertDialog.setNeutralButton(StringRes.btn_yes_eng, new LocaleClickListener(this, i, locale, conf));
		alertDialog.setNegativeButton(StringRes.btn_no_eng, new LanguageRevertListener(this));

			switch(i) {
				// Out-of-range positions fall through to English.
				default:
				case 0: // English
					AppPrefs.setAppLanguage(settingFragment.getActivity(), "EN");
					settingFragment.app.setLanguage("EN");
					locale[0] = Locale.ENGLISH;
					break;
				case 1: // Chinese - Traditional
					AppPrefs.setAppLanguage(settingFragment.getActivity(), "TW");
					settingFragment.app.setLanguage("TW");
					locale[0] =  Locale.TRADITIONAL_CHINESE;
					break;
				case 2: // Chinese - Simplified
					AppPrefs.setAppLanguage(settingFragment.getActivity(), "CN");
					settingFragment.app.setLanguage("CN");
					locale[0] =  Locale.SIMPLIFIED_CHINESE;
					break;
				case 3: // Japanese
					AppPrefs.setAppLanguage(settingFragment.getActivity(), "JP");
					settingFragment.app.setLanguage("JP");
					locale[0] = Locale.JAPAN;
					break;
				case 4: // Vietnamese
				// Nothing is saved here; the choice waits for the confirmation dialog.
				case 5: // Thai
					alertDialog.show();
					break;
			}

		// Example: i = 2 stores CN, applies Locale.SIMPLIFIED_CHINESE and restarts a second later.
		if(i < 4){
			dialog.dismiss();
			conf.locale = locale[0];
			settingFragment.getResources().updateConfiguration(conf, settingFragment.getResources().getDisplayMetrics());
			settingFragment.scheduleRestart();
		}
	}
}
