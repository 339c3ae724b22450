/*
 * Pairs names with fixed int values as public static, non-final fields of an abstract class, set
 * at class initialisation and read statically as LayoutResIds.name. Because none is final, they
 * can be reassigned and are not inlined by the compiler.
 */
package app.common;

public abstract class LayoutResIds {
  /**
   * Values ascend with the names in character order, from activity_intro at 2131492892 up to
   * wish_list_item at 2131493012, with gaps; for example, building_shelter_datalist is 2131492901
   * and the next field, custom_marker_layout, is 2131492903.
   */
  public static int activity_intro = 2131492892;
  public static int activity_main = 2131492893;
  public static int activity_map = 2131492894;
  public static int activity_menu = 2131492895;
  public static int activity_setting2 = 2131492896;
  public static int activity_video = 2131492897;
  public static int activity_web = 2131492898;
  public static int activity_web2 = 2131492899;
  public static int building_datalist = 2131492900;
  public static int building_shelter_datalist = 2131492901;
    public static int custom_marker_layout = 2131492903;
  public static int detail_info = 2131492919;
    public static int dialog_checkbox_view = 2131492920;
  public static int dialog_emd_list = 2131492921;
  public static int dialog_location_choose = 2131492922;
  public static int dialog_notice = 2131492923;
  public static int dialog_update = 2131492924;
  public static int embassy_detail_info = 2131492925;
  public static int emd_list_item = 2131492926;
  public static int expand_list_city = 2131492927;
  public static int expand_list_continent = 2131492928;
  public static int expand_list_district = 2131492929;
  public static int expand_list_nation = 2131492930;
  public static int expand_list_view = 2131492931;
    public static int fragment_bottom_sheet = 2131492932;
    public static int fragment_config_alarm = 2131492933;
  public static int fragment_config_location = 2131492934;
  public static int fragment_custom_list = 2131492935;
  public static int fragment_embassy_info = 2131492936;
  public static int fragment_safety_guide = 2131492937;

  public static int fragment_search_shelter = 2131492938;
  public static int fragment_setting = 2131492939;
  public static int item_safety_guide = 2131492942;
    public static int list_item_with_caption = 2131492943;

  public static int location_list_item = 2131492944;
  public static int main_survey = 2131492945;
    /**
     * nocontent_datalist (2131492974) and progress_bar_msg (2131492990) are 16 apart, so
     * neighbouring names do not imply neighbouring values.
     */
    public static int nocontent_datalist = 2131492974;

  public static int progress_bar_msg = 2131492990;
  public static int progress_circle_msg = 2131492991;
  public static int progressbar = 2131492992;

  public static int top_title_bar = 2131493011;
  public static int wish_list_item = 2131493012;

}
