/*
 * Maps names to fixed int values through public static int fields of an abstract class, read as
 * ViewResIds.name with no instance needed. The fields are not final, so they are set at class
 * initialisation but may be reassigned by any code. As non-constant fields they are read at
 * runtime rather than inlined, and they cannot serve as switch case labels. The values rise with
 * the names in case-sensitive character order, which is why SettingBtn, with its uppercase first
 * letter, comes first at 2131296268.
 */
package app.common;

/**
 * Abstract only so it cannot be instantiated; it declares no methods.
 */
public abstract class ViewResIds {
  public static int SettingBtn = 2131296268;

  /**
   * addLocationBtn at 2131296326 sits 58 above SettingBtn at 2131296268, so the values are ordered
   * but not contiguous.
   */
  public static int addLocationBtn = 2131296326;
  public static int addressTextView = 2131296327;
  public static int area_layout = 2131296336;
  public static int area_text = 2131296337;
  public static int attendance_list_main_btn1 = 2131296340;
  public static int backBtn = 2131296345;
  public static int balloon_inner_layout = 2131296346;
  public static int balloon_item_snippet = 2131296347;
  public static int balloon_item_title = 2131296348;
  public static int balloon_main_layout = 2131296349;
  public static int baseLayout = 2131296351;
  /**
   * The bt_ group shows the character ordering: bt_10km (2131296358) precedes bt_1km (2131296359)
   * because the digit 0 sorts before the letter k. Likewise, bt_Current (2131296363) precedes
   * bt_image (2131296367) because uppercase letters sort before lowercase ones.
   */
  public static int bt_10km = 2131296358;
  public static int bt_1km = 2131296359;
  public static int bt_2km = 2131296360;
  public static int bt_3km = 2131296361;
  public static int bt_5km = 2131296362;
  public static int bt_Current = 2131296363;
  public static int bt_Location = 2131296364;
  public static int bt_Route = 2131296365;
  public static int bt_Search = 2131296366;
  public static int bt_image = 2131296367;
  public static int bt_offline_safeguide = 2131296368;
  public static int bt_search_without_emd = 2131296369;
  public static int bt_setting_spinner_lang = 2131296370;
  public static int bt_update_close = 2131296371;
  public static int bt_update_google = 2131296372;
  public static int bt_update_onestore = 2131296373;
  /**
   * btn_left and btn_left_ are separate fields with adjacent values 2131296374 and 2131296375, as
   * are btn_right at 2131296379 and btn_right_ at 2131296380. The trailing underscore is part of
   * the name, so the two members of each pair are not interchangeable.
   */
  public static int btn_left = 2131296374;
  public static int btn_left_ = 2131296375;
  public static int btn_ok_unable_network = 2131296376;
  public static int btn_out_facility_kakao = 2131296377;
  public static int btn_out_facility_nmap = 2131296378;
  public static int btn_right = 2131296379;
  public static int btn_right_ = 2131296380;
  public static int btn_safety_guide_1 = 2131296381;
  public static int btn_safety_guide_2 = 2131296382;
  public static int button_close = 2131296384;
  public static int button_do_not_show = 2131296385;
  public static int button_home = 2131296386;
  public static int button_prev = 2131296387;
  public static int button_search_fire_station = 2131296388;
  public static int button_search_medical_center = 2131296389;
  public static int button_search_police_office = 2131296390;
  public static int button_search_shelter_menu = 2131296391;
  public static int cancelBtn = 2131296392;
  public static int cb_setting_alert = 2131296395;
  public static int cb_setting_location = 2131296396;
  public static int cb_setting_tts = 2131296397;
  public static int checkBox = 2131296403;
  public static int closeBtn = 2131296415;
  public static int confirmBtn = 2131296417;
  public static int content = 2131296420;
  public static int custom_list_view = 2131296426;
  public static int disasterAlterBtn = 2131296446;
  public static int embassyInfoBtn = 2131296459;
  public static int emdListView = 2131296460;
  public static int emergencyBtn = 2131296461;
  public static int et_SearchCountry = 2131296466;
  public static int et_SearchEMD = 2131296467;
  public static int et_selectLoc = 2131296468;
  public static int facility_layout = 2131296472;
  public static int facility_text = 2131296473;
  public static int faxTextView = 2131296475;
  public static int frame_search_without_emd = 2131296485;
  public static int homeBtn = 2131296497;
  public static int imageBorderLayout = 2131296507;
  public static int image_layout = 2131296508;
  public static int image_view = 2131296509;
  public static int instructions_view = 2131296511;
  public static int interestLimitTextView = 2131296512;
  public static int invisibleButton = 2131296514;
  public static int item_caption = 2131296516;
  public static int item_text = 2131296517;
  public static int layout_Search_emd = 2131296524;
  public static int li_safety_guide = 2131296526;
  /**
   * list_view (2131296533) and listview (2131296534) are distinct fields that differ only by the
   * underscore, which sorts before v and so puts list_view first.
   */
  public static int list_view = 2131296533;
  public static int listview = 2131296534;
  public static int ll_Bottom = 2131296535;
  public static int ll_Content = 2131296536;
  public static int locationGridView = 2131296537;
  public static int locationTextView = 2131296538;
  public static int lv_BuildingList = 2131296539;
  public static int mainLayout = 2131296540;
  public static int main_unable_network = 2131296541;
  public static int map_frament = 2131296542;
  public static int msg_txt = 2131296555;
  public static int nationTextView = 2131296578;
  public static int new_addr_layout = 2131296581;
  public static int new_addr_text = 2131296582;
  public static int notSee = 2131296586;
  public static int notifications_setting = 2131296590;
  public static int old_addr_layout = 2131296592;
  public static int old_addr_text = 2131296593;
  public static int otherTelTextView = 2131296595;
  public static int otherTelTitleTextView = 2131296596;
  public static int otherTelView = 2131296597;
  public static int popupOverlay = 2131296611;
  public static int progress = 2131296614;
  public static int progress_horizontal = 2131296616;
  public static int progress_large = 2131296617;
  public static int progrss_percent = 2131296618;
  public static int progrss_percent2 = 2131296619;
  /**
   * rb_textD, rb_textM and rb_textU take consecutive values from 2131296622 to 2131296624, ordered
   * by their final uppercase letter.
   */
  public static int rb_textD = 2131296622;
  public static int rb_textM = 2131296623;
  public static int rb_textU = 2131296624;
  public static int removeBtn = 2131296626;
  public static int rg_textSize = 2131296628;
  public static int rl_Bottom = 2131296632;
  public static int rl_Center = 2131296633;
  public static int rl_privacy_policy = 2131296634;
  public static int rl_search1 = 2131296635;
  public static int rl_setalert = 2131296636;
  public static int rl_setalertlocation = 2131296637;
  public static int rl_setsound = 2131296638;
  public static int rl_setting_area = 2131296639;
  public static int rl_setting_notifications = 2131296640;
  public static int rl_user_manual = 2131296641;
  public static int safetyGuideBtn = 2131296644;
  public static int setNationalCheckBox = 2131296668;
  public static int setWishAreaCheckBox = 2131296669;
  public static int soundCheckBox = 2131296682;
  public static int surveyImage = 2131296703;
  public static int surveyPopup = 2131296704;
  public static int survey_close = 2131296705;
  public static int switchVibrationCheckBox = 2131296706;
  public static int tabhost = 2131296708;
  public static int telTextView = 2131296722;
  /**
   * text0 through text2 are consecutive, from 2131296729 to 2131296731, and textView2 follows at
   * 2131296736. text_title, at 2131296740, comes after textView3 because uppercase V sorts before
   * the underscore.
   */
  public static int text0 = 2131296729;
  public static int text1 = 2131296730;
  public static int text2 = 2131296731;
  public static int textView2 = 2131296736;
  public static int textView3 = 2131296737;
  public static  int text_title = 2131296740;
  public static int textmsg = 2131296747;
  public static int titleTextView = 2131296751;
  public static int title_safety_guide_1 = 2131296752;
  public static int title_safety_guide_2 = 2131296753;
  public static int top_title_bar = 2131296758;
  public static int tts_support_info = 2131296768;
  /**
   * The tv_ fields run consecutively from 2131296769 to 2131296783. tv_Detail2_new sits between
   * tv_Detail2 and tv_Detail3 because a longer name with the same start sorts after the shorter
   * one.
   */
  public static int tv_Addr = 2131296769;
  public static int tv_Detail1 = 2131296770;
  public static int tv_Detail2 = 2131296771;
  public static int tv_Detail2_new = 2131296772;
  public static int tv_Detail3 = 2131296773;
  public static int tv_Id01 = 2131296774;
  public static int tv_Id02 = 2131296775;
  public static int tv_Lat = 2131296776;
  public static int tv_Lon = 2131296777;
  public static int tv_Msg = 2131296778;
  public static int tv_Rddr = 2131296779;
  public static int tv_Title = 2131296780;
  public static int tv_TypeId = 2131296781;
  public static int tv_update_content = 2131296782;
  public static int tv_update_title = 2131296783;

  /**
   * txt_safety_guide (2131296784) directly follows tv_update_title (2131296783), since v sorts
   * before x.
   */
  public static int txt_safety_guide = 2131296784;
  public static int updateview = 2131296789;
  public static int v_line1 = 2131296791;
  public static int v_line2 = 2131296792;
  public static int v_line3 = 2131296793;
  public static int versionTextView = 2131296794;
  public static int vibrationCheckBox = 2131296795;
  public static int videoView = 2131296796;
  public static int webView = 2131296801;
  /**
   * The table ends with wrap_layout at 2131296808; a name added after it keeps the ascending
   * pattern only if it gets a larger value.
   */
  public static int wishListLayout = 2131296803;
  public static int wrap_layout = 2131296808;


}
