/*
 * Exposes three animation resource IDs from the generated R class as static ints, so other code
 * can refer to them through this class.
 */
package app.common;

import kr.go.syvatia.disasteralert_eng.R;

public abstract class AnimRes {
    //===================================================================================
    //Variables
    //===================================================================================

    public static int hold = R.anim.hold;
    public static int surveyclose = R.anim.surveyclose;
    public static int surveyopen = R.anim.surveyopen;
}
