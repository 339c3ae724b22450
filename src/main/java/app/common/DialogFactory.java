/*
 * Builds AlertDialogs that cannot be dismissed by the back key or an outside touch, so a button is
 * the only way out; callers still have to call show().
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class DialogFactory {
    //===================================================================================
    //Methods
    //===================================================================================


    public static AlertDialog createConfirmDialog(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener listener)
    {
        // The single confirm button is the negative one, so listener receives
        // DialogInterface.BUTTON_NEGATIVE as its which argument.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(StringRes.confirm, listener)
                .create();
    }

    public static AlertDialog createChoiceDialog(
            Context context,
            String title,
            String message,
            String okButton,
            String cancelButton,
            DialogInterface.OnClickListener listener)
    {
        // One listener serves both buttons and tells them apart by which: BUTTON_POSITIVE for
        // okButton and BUTTON_NEGATIVE for cancelButton.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okButton, listener)
                .setNegativeButton(cancelButton, listener)
                .create();
    }
}
