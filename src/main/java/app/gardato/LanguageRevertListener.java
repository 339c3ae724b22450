/*
 * Restores the language button caption to the entry at position index, the one active when the
 * list opened, and closes the confirmation dialog, leaving stored settings untouched.
 */
package app.gardato;

import android.content.DialogInterface;

public class LanguageRevertListener implements DialogInterface.OnClickListener {
	private final LanguageClickListener languageListener;
	
	public LanguageRevertListener(LanguageClickListener languageListener) {
		this.languageListener = languageListener;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		languageListener.settingFragment.languageButton.setText(languageListener.adapter.getItem(languageListener.index).first);
		dialogInterface.dismiss();
	}
}
