/*
 * Applies Vietnamese or Thai once the user confirms. It stores the code in AppPrefs and the app,
 * and writes the locale into the holder and Configuration it shares with LanguageClickListener. It
 * then pushes that configuration to the fragment's resources, closes the dialog and schedules a
 * restart.
 */
package app.gardato;

import android.content.DialogInterface;
import android.content.res.Configuration;

import java.util.Locale;

import app.common.AppPrefs;

public class LocaleClickListener implements DialogInterface.OnClickListener {
	private final LanguageClickListener languageListener;
	/**
	 * List position chosen in LanguageClickListener; only 4 and 5 create this listener there.
	 */
	private final int choice;
	private final Locale[] locales;
	private final Configuration configuration;
	
	public LocaleClickListener(LanguageClickListener languageListener, int choice, Locale[] locales, Configuration configuration) {
		this.languageListener = languageListener;
		this.choice = choice;
		this.locales = locales;
		this.configuration = configuration;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Example: choice 5 stores TH and Locale("th", "TH"); any other value keeps whatever
		// locales[0] already holds.
		switch(choice) {
			case 4: // Vietnamese
				AppPrefs.setAppLanguage(languageListener.settingFragment.getActivity(), "VN");
				languageListener.settingFragment.app.setLanguage("VN");
				locales[0] = new Locale("vi", "VN");
				break;
			case 5: // Thai
				AppPrefs.setAppLanguage(languageListener.settingFragment.getActivity(), "TH");
				languageListener.settingFragment.app.setLanguage("TH");
				locales[0] = new Locale("th", "TH");
				break;
		}

		configuration.locale = locales[0];
		languageListener.settingFragment.getResources().updateConfiguration(configuration, languageListener.settingFragment.getResources().getDisplayMetrics());

		dialogInterface.dismiss();
		languageListener.settingFragment.scheduleRestart();
	}
}
