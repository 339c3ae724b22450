/*
 * Holds a fixed table of named int values, one public static field per name, in an abstract class
 * so they are read as DrawableResIds.name without any instance. There are no methods and no shared
 * state beyond these fields, which receive their values when the class is initialised. None of the
 * fields is final, so any code can reassign one at runtime. Because they are not compile-time
 * constants, readers see the current value rather than an inlined copy, and the fields cannot be
 * used as switch case labels.
 */
package app.common;

/**
 * Declared abstract with no abstract members, so it cannot be instantiated directly and all access
 * goes through the static fields.
 */
public abstract class DrawableResIds {
  /**
   * Values rise together with the names in character-code order, so a new entry keeps that pattern
   * only if its value falls between its alphabetical neighbours; arrow is 2131230812 and arrow_go,
   * which sorts after it, is 2131230813.
   */
  public static  int arrow = 2131230812;
  public static  int arrow_go = 2131230813;
  public static  int balloon_overlay_close = 2131230816;
  public static  int balloon_overlay_focused = 2131230817;
  public static  int balloon_overlay_unfocused = 2131230818;
  public static  int bg = 2131230819;
  public static  int bg_opacity40 = 2131230820;
  public static  int bg_search = 2131230821;
  public static  int bg_select = 2131230822;
  public static  int blue = 2131230823;
  public static  int border = 2131230824;
  public static  int border_bottom_only = 2131230825;
  public static  int border_box = 2131230826;
  public static  int border_box_bottom = 2131230827;
  public static  int border_box_top = 2131230828;
  public static  int box_line = 2131230829;
  public static  int box_line_selector = 2131230830;
  public static  int box_search_01 = 2131230831;
  public static  int box_search_02 = 2131230832;
  /**
   * Several names come as base, _on and _selector triples with consecutive values, as bt_01 at
   * 2131230833, bt_01_on at 2131230834 and bt_01_selector at 2131230835.
   */
  public static  int bt_01 = 2131230833;
  public static  int bt_01_on = 2131230834;
  public static  int bt_01_selector = 2131230835;
  public static  int bt_02 = 2131230836;
  public static  int bt_02_on = 2131230837;
  public static  int bt_02_selector = 2131230838;
  public static  int bt_03 = 2131230839;
  public static  int bt_04 = 2131230840;
  public static  int bt_05 = 2131230841;
  public static  int bt_05_1 = 2131230842;
  public static  int bt_05_1_new = 2131230843;
  public static  int bt_05_1_new_origin = 2131230844;
  public static  int bt_05_1_origin = 2131230845;
  public static  int bt_06 = 2131230846;
  public static  int bt_07 = 2131230847;
  public static  int bt_07_1 = 2131230848;
  public static  int bt_08 = 2131230849;
  public static  int bt_09 = 2131230850;
  public static  int bt_blue = 2131230851;
  public static  int bt_location_bg = 2131230852;

  /**
   * Values are not contiguous across the table: bt_location_bg is 2131230852 but the next field,
   * btn_btm_0_5k_off, is 2131230854, so one value cannot be derived from another by adding a fixed
   * offset.
   */
  public static  int btn_btm_0_5k_off = 2131230854;
  public static  int btn_btm_0_5k_on = 2131230855;
  public static  int btn_btm_0_5k_selector = 2131230856;
  /**
   * Ordering is by character code, not by number: btn_btm_1_5k_off (2131230857) comes before
   * btn_btm_1k_off (2131230860) because the underscore sorts before the letter k.
   */
  public static  int btn_btm_1_5k_off = 2131230857;
  public static  int btn_btm_1_5k_on = 2131230858;
  public static  int btn_btm_1_5k_selector = 2131230859;
  public static  int btn_btm_1k_off = 2131230860;
  public static  int btn_btm_1k_on = 2131230861;
  public static  int btn_btm_1k_selector = 2131230862;
  public static  int btn_btm_2_5k_off = 2131230863;
  public static  int btn_btm_2_5k_on = 2131230864;
  public static  int btn_btm_2_5k_selector = 2131230865;
  public static  int btn_btm_2k_off = 2131230866;
  public static  int btn_btm_2k_on = 2131230867;
  public static  int btn_btm_2k_selector = 2131230868;
  /**
   * The home, info, notify, setting and weather entries come only as _off and _on pairs with no
   * _selector field, unlike the distance entries above.
   */
  public static  int btn_btm_home_off = 2131230869;
  public static  int btn_btm_home_on = 2131230870;
  public static  int btn_btm_info_off = 2131230871;
  public static  int btn_btm_info_on = 2131230872;
  public static  int btn_btm_notify_off = 2131230873;
  public static  int btn_btm_notify_on = 2131230874;
  public static  int btn_btm_setting_off = 2131230875;
  public static  int btn_btm_setting_on = 2131230876;
  public static  int btn_btm_weather_off = 2131230877;
  public static  int btn_btm_weather_on = 2131230878;
  public static  int btn_config = 2131230883;
  public static  int btn_current_eng = 2131230884;
  public static  int btn_current_eng_off = 2131230885;
  public static  int btn_current_eng_on = 2131230886;
  public static  int btn_left = 2131230887;
  public static  int btn_prev = 2131230888;
  public static  int btn_prev_on = 2131230889;
  public static  int btn_prev_selector = 2131230890;
  /**
   * btn_right is 2131230895 while btn_left is 2131230887, so the two are not adjacent in value
   * even though their names pair up.
   */
  public static  int btn_right = 2131230895;
  public static  int btn_search = 2131230896;
  public static  int btn_search_on = 2131230897;
  public static  int btn_search_selector = 2131230898;
  public static  int btn_settings = 2131230899;
  public static  int btn_settings_on = 2131230900;
  public static  int btn_show_location = 2131230901;
  public static  int btn_show_location_2 = 2131230902;
  public static  int btn_spinner_selector = 2131230903;
  public static  int check_non = 2131230904;
  public static  int check_on = 2131230905;
  public static  int chk_setting_selector = 2131230906;
  public static  int custom_marker = 2131230926;
  public static  int custom_radio_selector = 2131230927;
  public static  int delete = 2131230928;
  public static  int detail_box = 2131230935;
  public static  int doze = 2131230936;
  public static  int edges = 2131230937;
  public static  int emr_notice_20250424 = 2131230938;
  public static  int emr_notice_20250509 = 2131230939;
  public static  int en_ch_01_plus = 2131230941;
  public static  int er_popup_20241209 = 2131230945;
  public static  int era_survey_20241120 = 2131230946;
  public static  int ic_info_black_24dp = 2131230955;
  public static  int ic_launcher = 2131230956;
  public static  int ic_notifications_black_24dp = 2131230961;
  public static  int ic_sync_black_24dp = 2131230962;
  public static  int ico_trick_02 = 2131230963;
  public static  int icon = 2131230964;
  public static  int icon_home = 2131230965;
  public static  int icon_home_on = 2131230966;
  public static  int icon_home_selector = 2131230967;
  public static  int icon_lang = 2131230968;
  public static  int img_select = 2131230969;
  public static  int img_select_click = 2131230970;
  public static  int img_select_disable = 2131230971;
  public static  int intro = 2131230972;
  public static  int item_safety_guide_selector = 2131230973;
  public static  int kakaomap_ico = 2131230974;
  public static  int list_box = 2131230975;
  public static  int main_bg = 2131230976;
  public static  int main_title = 2131230977;
  public static  int main_title_shadow = 2131230978;
  public static  int marker_build = 2131230979;
  public static  int marker_cctv = 2131230980;
  public static  int marker_my = 2131230981;
  /**
   * The menu entries follow the same triple pattern, e.g. menu_02 at 2131230992, menu_02_on at
   * 2131230993 and menu_02_selector at 2131230994.
   */
  public static  int menu_01 = 2131230989;
  public static  int menu_01_on = 2131230990;
  public static  int menu_01_selector = 2131230991;
  public static  int menu_02 = 2131230992;
  public static  int menu_02_on = 2131230993;
  public static  int menu_02_selector = 2131230994;
  public static  int menu_03 = 2131230995;
  public static  int menu_03_on = 2131230996;
  public static  int menu_03_selector = 2131230997;
  public static  int msgbox_gradient = 2131230998;
  public static  int naver_map_icon = 2131231008;
  public static  int nmap_ico = 2131231010;
  public static  int notice = 2131231011;
   public static  int outline_open_in_new_24 = 2131231025;

  public static  int rounded_directions_24 = 2131231026;
  public static  int selector_balloon_overlay = 2131231027;
  public static  int set_single_box = 2131231028;
  public static  int setting_selector = 2131231029;
  public static  int shape_notification_dialog_button = 2131231030;
  public static  int shape_notification_dialog_view = 2131231031;
  public static  int survey = 2131231032;
  public static  int title_safety_guide = 2131231034;
  public static  int title_search_shelter = 2131231035;
  public static  int title_shelter_detail = 2131231036;
  public static  int txt_info = 2131231039;
  public static  int txt_safety_guide = 2131231040;
  public static  int txt_search_shelter = 2131231041;
  public static  int vod_bt_play = 2131231042;
  public static  int vod_close_nor = 2131231043;
  public static  int vod_close_sel = 2131231044;
  public static  int vod_close_selector = 2131231045;
  /**
   * The vod_img_ values run consecutively from 2131231046 to 2131231063 even where the number in
   * the name jumps: vod_img_16 is 2131231061 and vod_img_23 is 2131231062. Adding 22 to vod_img_01
   * would give 2131231068, not vod_img_23's value, so the number in a name cannot be turned into a
   * value by arithmetic.
   */
  public static  int vod_img_01 = 2131231046;
  public static  int vod_img_02 = 2131231047;
  public static  int vod_img_03 = 2131231048;
  public static  int vod_img_04 = 2131231049;
  public static  int vod_img_05 = 2131231050;
  public static  int vod_img_06 = 2131231051;
  public static  int vod_img_07 = 2131231052;
  public static  int vod_img_08 = 2131231053;
  public static  int vod_img_09 = 2131231054;
  public static  int vod_img_10 = 2131231055;
  public static  int vod_img_11 = 2131231056;
  public static  int vod_img_12 = 2131231057;
  public static  int vod_img_13 = 2131231058;
  public static  int vod_img_14 = 2131231059;
  public static  int vod_img_15 = 2131231060;
  public static  int vod_img_16 = 2131231061;
  public static  int vod_img_23 = 2131231062;
  public static  int vod_img_30 = 2131231063;
}
