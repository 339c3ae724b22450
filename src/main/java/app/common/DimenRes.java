/*
 * Republishes six dimension resource IDs from the generated R class as static ints; pixel sizes
 * still have to be read through Resources, for example with getDimensionPixelSize.
 */
package app.common;

import kr.go.syvatia.disasteralert_eng.R;

public abstract class DimenRes {
    //===================================================================================
    //Variables
    //===================================================================================

    public static int activity_horizontal_margin = R.dimen.activity_horizontal_margin;
    public static int activity_vertical_margin = R.dimen.activity_vertical_margin;
    public static int common_box_height = R.dimen.common_box_height;
    public static int common_space = R.dimen.common_space;
    public static int common_space_half = R.dimen.common_space_half;
    public static int fab_margin = R.dimen.fab_margin;
}
