/*
 * Installs a window-insets listener on a root view that adds the system-bar and display-cutout
 * insets to the view's own padding.
 */
package app.notice;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content clear of the system bars when the window is drawn edge to edge, under
 * the status and navigation bars. Every activity passes its root layout (mainLayout) here right
 * after setContentView.
 */
public abstract class ViewUtil {

    /**
     * Pads the root view by the system-bar insets, on top of the padding the layout already
     * gives it. The insets arrive again whenever they change (rotation, bars shown or hidden), and
     * the padding is recomputed from the layout's own padding each time.
     */
    public static void adjustRootLayout(View root) {
        // The layout's padding is captured once, before any insets are applied, so each callback
        // adds the insets to this base and never to padding set by an earlier callback. Example: a
        // base top of 8 and a 24 status bar give 32 every time, not 56 on the second pass.
        final int left = root.getPaddingLeft();
        final int top = root.getPaddingTop();
        final int right = root.getPaddingRight();
        final int bottom = root.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
                return insets;
            }
        });
        // Requests a fresh insets pass right away, so the padding is applied even when the view is
        // already attached and no inset change is pending.
        ViewCompat.requestApplyInsets(root);
    }
}
