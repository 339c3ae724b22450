/*
 * Exposes style resource ids from R as static int fields.
 */
package app.common;

import kr.go.syvatia.disasteralert_eng.R;

/**
 * Style resource ids from R, passed as dialog themes.
 */
public abstract class StyleRes {
    public static int MyDialogTheme = R.style.MyDialogTheme;
    public static int ProgressDialog = R.style.ProgressDialog;
}
