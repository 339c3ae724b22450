/*
 * A modal spinner dialog: show builds its content once through prepare, and setShowing queues a
 * show or a dismiss on the main thread. The prepared flag makes prepare run only once, so repeated
 * shows reuse the same content and keep any cancelable setting a caller made after the first show.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The progress spinner shown while a request runs. RequestTask drives it from the io thread, so
 * setShowing posts to the main looper; dismiss is safe from any thread (Dialog posts it itself).
 */
public class LoadingDialog extends Dialog {
    public Activity activity;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean prepared = false;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Builds the spinner on a transparent, untitled window. It is not cancelable until a caller
     * says otherwise with setCancelable(true).
     */
    public void prepare() {
        if (prepared) return;
        prepared = true;
        // requestWindowFeature must come before setContentView, which is why both run here in this
        // order. Reversing them throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        prepare();
        super.show();
    }

    /**
     * Callable from any thread. Showing is skipped once the activity is finishing, since its
     * window can no longer take a dialog.
     */
    public void setShowing(final boolean showing) {
        // Show and dismiss requests run in the order they were posted, so a show followed by a
        // hide leaves the dialog hidden.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    if (!isShowing() && !activity.isFinishing()) {
                        show();
                    }
                } else {
                    dismiss();
                }
            }
        });
    }
}
