/*
 * Cancels a language confirmation by putting the language button back to the caption of the row
 * selected when the list opened, then closing the confirmation dialog.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.content.DialogInterface;
import android.widget.Button;


public class LanguageCancelListener implements DialogInterface.OnClickListener {
    public final LanguageSpinnerListener spinnerListener;
    public final Button button;

    public LanguageCancelListener(LanguageSpinnerListener spinnerListener, Button button) {
        this.spinnerListener = spinnerListener;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        button.setText(spinnerListener.adapter.getItem(spinnerListener.index).first);
        dialog.dismiss();
    }
}
