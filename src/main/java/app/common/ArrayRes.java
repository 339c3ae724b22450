/*
 * Republishes fourteen array resource IDs from the generated R class as static int fields, giving
 * other code one place to refer to them. The arrays themselves must still be read through
 * Resources, for example with getStringArray.
 */
package app.common;

import kr.go.syvatia.disasteralert_eng.R;

public abstract class ArrayRes {
    //===================================================================================
    //Variables
    //===================================================================================

    public static int array_setting_sido_code = R.array.array_setting_sido_code;
    public static int array_setting_sido_name = R.array.array_setting_sido_name;
    public static int list_preference_entries = R.array.list_preference_entries;
    public static int list_preference_entry_values = R.array.list_preference_entry_values;
    public static int menu_links = R.array.menu_links;
    public static int multi_select_list_preference_default_value = R.array.multi_select_list_preference_default_value;
    public static int pref_example_list_titles = R.array.pref_example_list_titles;
    public static int pref_example_list_values = R.array.pref_example_list_values;
    public static int pref_sync_frequency_titles = R.array.pref_sync_frequency_titles;
    public static int pref_sync_frequency_values = R.array.pref_sync_frequency_values;
    /**
     * The four safety_guide arrays are separate resources; any pairing of their entries by
     * position depends on the XML keeping the same order and length.
     */
    public static int safety_guide_links = R.array.safety_guide_links;
    public static int safety_guide_seasons = R.array.safety_guide_seasons;
    public static int safety_guide_thumbs = R.array.safety_guide_thumbs;
    public static int safety_guide_titles = R.array.safety_guide_titles;
}
