package com.amazon.tv.keyboardlibrary;

/**
 * Resource identifier holder.
 */
public final class R
{
  private R()
  {
  }

  public static final class anim
  {
    public static final int activity_transition_in_left_to_right = 2130771970;
    public static final int activity_transition_out_left_to_right = 2130771971;
    public static final int activity_transition_slide_down_fade_in = 2130771972;
    public static final int activity_transition_slide_down_fade_out = 2130771973;
    public static final int activity_transition_slide_up_fade_in = 2130771974;
    public static final int activity_transition_slide_up_fade_out = 2130771975;
    public static final int click_bounce_animation = 2130771976;
    public static final int dialog_intro = 2130771979;
    public static final int dialog_outro = 2130771980;
    public static final int launch_content_anim_enter = 2130771987;
    public static final int launch_content_anim_exit = 2130771988;
    public static final int launcher_menu_anim_enter_down = 2130771989;
    public static final int launcher_menu_anim_enter_up = 2130771990;
    public static final int launcher_menu_anim_exit = 2130771991;
    public static final int movie_caw_fade_in = 2130771993;
    public static final int settings_bg_fade_in = 2130771996;
    public static final int settings_fade_in = 2130771997;
    public static final int settings_fade_out = 2130771998;

    private anim()
    {
    }
  }

  public static final class animator
  {
    public static final int fragment_transition_slide_down_fade_in = 2130837506;
    public static final int fragment_transition_slide_down_fade_out = 2130837507;
    public static final int fragment_transition_slide_in_from_left = 2130837508;
    public static final int fragment_transition_slide_up_fade_in = 2130837509;
    public static final int fragment_transition_slide_up_fade_out = 2130837510;
    public static final int voice_hint_alpha_animator = 2130837534;
    public static final int voice_hint_position_animator = 2130837535;
    public static final int voice_hint_text_color_animator = 2130837536;

    private animator()
    {
    }
  }

  public static final class array
  {
    public static final int search_hint_app_names = 2130903139;
    public static final int search_hint_app_names_a1f83g8c2aro7p = 2130903140;
    public static final int search_hint_app_names_a1pa6795ukmfr9 = 2130903141;
    public static final int search_hint_app_names_atvpdkikx0der = 2130903142;
    public static final int search_hint_artist_names = 2130903143;
    public static final int search_hint_artist_names_a1f83g8c2aro7p = 2130903144;
    public static final int search_hint_artist_names_a1pa6795ukmfr9 = 2130903145;
    public static final int search_hint_artist_names_atvpdkikx0der = 2130903146;
    public static final int search_hint_band_names = 2130903147;
    public static final int search_hint_band_names_a1f83g8c2aro7p = 2130903148;
    public static final int search_hint_band_names_a1pa6795ukmfr9 = 2130903149;
    public static final int search_hint_band_names_atvpdkikx0der = 2130903150;
    public static final int search_hint_game_names = 2130903151;
    public static final int search_hint_game_names_a1f83g8c2aro7p = 2130903152;
    public static final int search_hint_game_names_a1pa6795ukmfr9 = 2130903153;
    public static final int search_hint_game_names_atvpdkikx0der = 2130903154;
    public static final int search_hint_movie_titles = 2130903155;
    public static final int search_hint_movie_titles_a1f83g8c2aro7p = 2130903156;
    public static final int search_hint_movie_titles_a1pa6795ukmfr9 = 2130903157;
    public static final int search_hint_movie_titles_atvpdkikx0der = 2130903158;
    public static final int search_hint_tv_titles = 2130903159;
    public static final int search_hint_tv_titles_a1f83g8c2aro7p = 2130903160;
    public static final int search_hint_tv_titles_a1pa6795ukmfr9 = 2130903161;
    public static final int search_hint_tv_titles_atvpdkikx0der = 2130903162;
    public static final int test_array = 2130903165;
    public static final int test_array_p_uspfm = 2130903166;
    public static final int test_array_pcl_uspfm_cus_en_rus = 2130903167;

    private array()
    {
    }
  }

  public static final class attr
  {
    public static final int alwaysAcceptShortcut = 2130968580;
    public static final int bottomColor = 2130968591;
    public static final int bottom_fading_edge_constant_strength = 2130968592;
    public static final int charCount = 2130968607;
    public static final int checkBoxPreferenceStyle = 2130968608;
    public static final int child_layout_id = 2130968611;
    public static final int child_text_ids = 2130968612;
    public static final int child_text_language_tags = 2130968613;
    public static final int child_text_values_array = 2130968614;
    public static final int click_background = 2130968615;
    public static final int codes = 2130968617;
    public static final int concealMark = 2130968621;
    public static final int constant_spacing = 2130968622;
    public static final int content_size = 2130968626;
    public static final int delimitedText = 2130968635;
    public static final int dialogPreferenceStyle = 2130968640;
    public static final int easeOutWidth = 2130968641;
    public static final int editTextPreferenceStyle = 2130968642;
    public static final int enable_bump_at_end = 2130968644;
    public static final int enable_bump_at_start = 2130968645;
    public static final int enable_long_scroll = 2130968646;
    public static final int fillingAlignment = 2130968655;
    public static final int firstFocus = 2130968656;
    public static final int flex_padding_end_selected = 2130968657;
    public static final int flex_padding_end_unselected = 2130968658;
    public static final int flex_padding_start_selected = 2130968659;
    public static final int flex_padding_start_unselected = 2130968660;
    public static final int focusOnHighlight = 2130968661;
    public static final int fontFace = 2130968665;
    public static final int formCountColor = 2130968674;
    public static final int formCurentColor = 2130968675;
    public static final int gamepad_device = 2130968677;
    public static final int gradientType = 2130968678;
    public static final int guillemetDrawable = 2130968716;
    public static final int hasCandidates = 2130968717;
    public static final int horizontalGap = 2130968727;
    public static final int ignore_carousel_focus_scale = 2130968743;
    public static final int ignore_focus_scale = 2130968744;
    public static final int imageHeight = 2130968746;
    public static final int imageHorizontalPosition = 2130968747;
    public static final int imageVerticalPosition = 2130968748;
    public static final int imageWidth = 2130968749;
    public static final int isRepeatable = 2130968752;
    public static final int jumping_allowed = 2130968755;
    public static final int keep_left_aligned = 2130968758;
    public static final int keyBackground = 2130968759;
    public static final int keyEnabled = 2130968760;
    public static final int keyHeight = 2130968761;
    public static final int keyIcon = 2130968762;
    public static final int keyIconAlignment = 2130968763;
    public static final int keyIsShiftable = 2130968764;
    public static final int keyLabel = 2130968765;
    public static final int keyLabelColor = 2130968766;
    public static final int keyLabelInactiveColor = 2130968767;
    public static final int keyLabelSize = 2130968768;
    public static final int keyNextFocus = 2130968769;
    public static final int keyOutputText = 2130968770;
    public static final int keyPadding = 2130968771;
    public static final int keyTransformations = 2130968772;
    public static final int keyType = 2130968773;
    public static final int keyWidth = 2130968774;
    public static final int keyboardMode = 2130968775;
    public static final int keypadClass = 2130968777;
    public static final int layoutDirection = 2130968778;
    public static final int layoutOrder = 2130968780;
    public static final int layoutType = 2130968781;
    public static final int leftEdgeFadeWidth = 2130968840;
    public static final int left_fading_edge_constant_strength = 2130968841;
    public static final int list_end_padding = 2130968847;
    public static final int list_start_padding = 2130968849;
    public static final int localeBasedOnPFM = 2130968850;
    public static final int long_scroll_selector_target_offset = 2130968851;
    public static final int long_scroll_speed = 2130968852;
    public static final int long_scroll_threshold = 2130968853;
    public static final int long_scroll_transition_duration = 2130968854;
    public static final int minSpacing = 2130968857;
    public static final int name = 2130968858;
    public static final int no_recycle = 2130968859;
    public static final int orientation = 2130968863;
    public static final int outsideKeyboard = 2130968864;
    public static final int padding = 2130968868;
    public static final int paddingBottom = 2130968869;
    public static final int paddingLeft = 2130968870;
    public static final int paddingRight = 2130968871;
    public static final int paddingTop = 2130968872;
    public static final int pickerTitleAlignment = 2130968876;
    public static final int pickerValueAlignment = 2130968877;
    public static final int pixelsPerSec = 2130968878;
    public static final int placeholder_attr_1 = 2130968879;
    public static final int placeholder_attr_2 = 2130968880;
    public static final int placeholder_attr_3 = 2130968881;
    public static final int placeholder_attr_4 = 2130968882;
    public static final int placeholder_attr_5 = 2130968883;
    public static final int placeholder_attr_6 = 2130968884;
    public static final int placeholder_attr_7 = 2130968885;
    public static final int preferenceFragmentStyle = 2130968896;
    public static final int preferenceFrameLayoutStyle = 2130968897;
    public static final int preferenceInformationStyle = 2130968898;
    public static final int preferenceLayoutChild = 2130968899;
    public static final int preferencePanelStyle = 2130968900;
    public static final int preferenceScreenStyle = 2130968901;
    public static final int preferenceStyle = 2130968902;
    public static final int readDialogHeight = 2130968906;
    public static final int readDialogWidth = 2130968907;
    public static final int repeatLimit = 2130968909;
    public static final int resizing_children = 2130968917;
    public static final int rightEdgeFadeWidth = 2130968920;
    public static final int right_fading_edge_constant_strength = 2130968921;
    public static final int ringtonePreferenceStyle = 2130968923;
    public static final int scale_animated = 2130968937;
    public static final int scale_duration = 2130968938;
    public static final int scale_view_id = 2130968939;
    public static final int scrollPauseTime = 2130968940;
    public static final int scrollSpacing = 2130968941;
    public static final int selected_item_scale = 2130968954;
    public static final int selected_item_spacing = 2130968955;
    public static final int selectionIcon = 2130968956;
    public static final int selection_alignment = 2130968957;
    public static final int selection_offset = 2130968958;
    public static final int shadow_mode = 2130968961;
    public static final int shimmerColor = 2130968963;
    public static final int shortcut = 2130968964;
    public static final int showSeparator = 2130968965;
    public static final int simpleAlignment = 2130968977;
    public static final int simpleTextAlignment = 2130968978;
    public static final int spacing = 2130969043;
    public static final int startAnimating = 2130969047;
    public static final int state_current = 2130969048;
    public static final int state_empty = 2130969049;
    public static final int state_error = 2130969051;
    public static final int state_visited = 2130969052;
    public static final int stop_animation_on_enter = 2130969054;
    public static final int switchPreferenceStyle = 2130969056;
    public static final int switch_views_period = 2130969063;
    public static final int tap_scroll_duration = 2130969064;
    public static final int targetFocus = 2130969065;
    public static final int textAlignment = 2130969067;
    public static final int textPaddingTop = 2130969068;
    public static final int textShadow = 2130969069;
    public static final int textVerticalPosition = 2130969070;
    public static final int top_fading_edge_constant_strength = 2130969077;
    public static final int unselected_item_scale = 2130969080;
    public static final int v_scale_origin = 2130969083;
    public static final int verticalGap = 2130969084;
    public static final int wrapFocus = 2130969091;
    public static final int xLineOffset = 2130969092;
    public static final int yesNoPreferenceStyle = 2130969093;

    private attr()
    {
    }
  }

  public static final class color
  {
    public static final int action_key_disabled_color = 2131099652;
    public static final int action_key_focused_end_color = 2131099653;
    public static final int action_key_focused_start_color = 2131099654;
    public static final int action_key_unfocused_color = 2131099655;
    public static final int banner_text = 2131099663;
    public static final int banner_title_shadow = 2131099664;
    public static final int bg_grad_end = 2131099665;
    public static final int bg_grad_start = 2131099666;
    public static final int bg_solid = 2131099667;
    public static final int bottom_preference_text = 2131099674;
    public static final int bottom_selectable_text = 2131099675;
    public static final int button_focused_background_color_burton = 2131099681;
    public static final int button_focused_end_color = 2131099682;
    public static final int button_focused_start_color = 2131099683;
    public static final int button_focused_text_color = 2131099684;
    public static final int button_unfocused_background_color_burton = 2131099687;
    public static final int button_unfocused_color = 2131099688;
    public static final int button_unfocused_text_color = 2131099689;
    public static final int candidate_overflow_list_focused_end_color = 2131099690;
    public static final int candidate_overflow_list_focused_start_color = 2131099691;
    public static final int candidate_underline_color = 2131099692;
    public static final int carousel_bg_grad_end = 2131099701;
    public static final int carousel_bg_grad_start = 2131099702;
    public static final int committed_text_bg = 2131099703;
    public static final int committed_text_fg = 2131099704;
    public static final int cover_banner_text = 2131099710;
    public static final int cover_banner_title = 2131099711;
    public static final int cover_banner_title_highlighted = 2131099712;
    public static final int cover_banner_title_shadow = 2131099713;
    public static final int date_picker_spinner_text_focused_color = 2131099716;
    public static final int date_picker_spinner_text_unfocused_color = 2131099717;
    public static final int date_picker_title_text_color = 2131099718;
    public static final int details_button_text = 2131099719;
    public static final int details_page_menu_bottom_colors = 2131099720;
    public static final int details_page_menu_default_gradient_bottom = 2131099721;
    public static final int details_page_menu_default_gradient_top = 2131099722;
    public static final int details_page_menu_focus_gradient_bottom = 2131099723;
    public static final int details_page_menu_focus_gradient_top = 2131099724;
    public static final int details_page_menu_outer_glow = 2131099725;
    public static final int details_page_menu_selected_bottom = 2131099726;
    public static final int details_page_menu_selected_top = 2131099727;
    public static final int details_page_menu_top_colors = 2131099728;
    public static final int dialog_text = 2131099736;
    public static final int disabled_split_text_fg = 2131099737;
    public static final int divider_color = 2131099738;
    public static final int enabled_split_focused = 2131099739;
    public static final int enabled_split_unfocused = 2131099740;
    public static final int expanded_details_title = 2131099750;
    public static final int item_dialog_bkg_dim = 2131099775;
    public static final int item_dialog_grad_center = 2131099776;
    public static final int item_dialog_grad_end = 2131099777;
    public static final int key_disabled_color = 2131099779;
    public static final int key_focused_end_color = 2131099780;
    public static final int key_focused_start_color = 2131099781;
    public static final int key_icon_disabled_color = 2131099782;
    public static final int key_icon_focused_color = 2131099783;
    public static final int key_icon_unfocused_color = 2131099784;
    public static final int key_unfocused_color = 2131099785;
    public static final int keyboard_background_color = 2131099786;
    public static final int keyboard_background_stroke_color = 2131099787;
    public static final int keyboard_description_text = 2131099788;
    public static final int keyboard_header_form_count = 2131099789;
    public static final int keyboard_header_form_current = 2131099790;
    public static final int keyboard_header_text_description = 2131099791;
    public static final int keyboard_header_text_error = 2131099792;
    public static final int keyboard_header_text_hint = 2131099793;
    public static final int keyboard_header_text_input_bg = 2131099794;
    public static final int keyboard_header_text_input_field = 2131099795;
    public static final int keyboard_header_text_non_editable = 2131099796;
    public static final int keyboard_key_inactive_text = 2131099797;
    public static final int keyboard_key_text = 2131099798;
    public static final int keyboard_voice_hint_fade_in_start = 2131099799;
    public static final int keyboard_voice_hint_fade_in_stop = 2131099800;
    public static final int listview_background = 2131099857;
    public static final int listview_selector = 2131099858;
    public static final int listview_title = 2131099859;
    public static final int mini_details_button_text = 2131099860;
    public static final int offline_button_text = 2131099867;
    public static final int orange_highlight = 2131099870;
    public static final int post_split_text_bg = 2131099893;
    public static final int post_split_text_fg = 2131099894;
    public static final int preference_divider_color = 2131099895;
    public static final int preference_list_pressed_bg_color = 2131099896;
    public static final int preference_onoff_button_default_TextColor = 2131099897;
    public static final int preference_onoff_button_focused_TextColor = 2131099898;
    public static final int preference_onoff_button_pressed_TextColor = 2131099899;
    public static final int preference_onoff_button_selected_TextColor = 2131099900;
    public static final int preference_text_selected = 2131099901;
    public static final int preference_text_selected_bottom = 2131099902;
    public static final int preference_text_selected_top = 2131099903;
    public static final int preference_text_unselected = 2131099904;
    public static final int preference_text_unselected_bottom = 2131099905;
    public static final int preference_text_unselected_top = 2131099906;
    public static final int preference_toggle_button_text = 2131099907;
    public static final int progress_bar_total = 2131099914;
    public static final int progress_bar_watched = 2131099915;
    public static final int ratings_bar_text_color = 2131099917;
    public static final int read_dialog_scrollbar_track = 2131099918;
    public static final int right_pane = 2131099919;
    public static final int selected_candidate_fg = 2131099940;
    public static final int separator_default_bg = 2131099942;
    public static final int summary_preference_text = 2131099981;
    public static final int text_default = 2131099982;
    public static final int text_disabled = 2131099983;
    public static final int text_focus_gradient_bottom = 2131099984;
    public static final int text_focus_gradient_top = 2131099985;
    public static final int text_focused = 2131099986;
    public static final int text_inactive = 2131099987;
    public static final int text_input_bg = 2131099988;
    public static final int text_input_description = 2131099989;
    public static final int text_input_error = 2131099990;
    public static final int text_input_field = 2131099991;
    public static final int text_input_hint = 2131099992;
    public static final int text_input_non_editable = 2131099993;
    public static final int text_picker_highlight = 2131099994;
    public static final int text_picker_normal = 2131099995;
    public static final int text_shimmer_dim_color = 2131099996;
    public static final int title_color = 2131099997;
    public static final int tombstone_faceted = 2131100000;
    public static final int tombstone_text = 2131100001;
    public static final int tombstone_text_focused = 2131100002;
    public static final int tombstone_text_unfocused = 2131100003;
    public static final int top_preference_text = 2131100004;
    public static final int top_selectable_text = 2131100005;
    public static final int tv_cover_missing_image_bg = 2131100007;
    public static final int uncommitted_text_bg = 2131100009;
    public static final int uncommitted_text_fg = 2131100010;
    public static final int unselected_candidate_fg = 2131100011;
    public static final int ux_50alphaTextColor = 2131100012;
    public static final int ux_LowPriorityTextColor = 2131100013;
    public static final int ux_MiniDMetaDataTextColor = 2131100014;
    public static final int ux_background_neutral = 2131100015;
    public static final int ux_baseTextColor = 2131100016;
    public static final int ux_black = 2131100017;
    public static final int ux_darkGrey = 2131100018;
    public static final int ux_descriptionTextColor = 2131100019;
    public static final int ux_focusedButtonTextColor = 2131100020;
    public static final int ux_highlight_text_color = 2131100021;
    public static final int ux_important_button_text = 2131100022;
    public static final int ux_important_header_text = 2131100023;
    public static final int ux_lightGrey = 2131100024;
    public static final int ux_shadow_color = 2131100025;
    public static final int ux_synopsisColor = 2131100026;
    public static final int ux_topPriorityText = 2131100027;
    public static final int wheel = 2131100028;

    private color()
    {
    }
  }

  public static final class dimen
  {
    public static final int anim_home_screen_scale = 2131165204;
    public static final int anim_home_screen_y_transition_down = 2131165205;
    public static final int anim_home_screen_y_transition_up = 2131165206;
    public static final int app_metadata_top_padding = 2131165212;
    public static final int app_release_date_left_padding = 2131165213;
    public static final int banner_left_padding = 2131165227;
    public static final int banner_subtitle_text_shadow_size = 2131165228;
    public static final int banner_subtitle_text_size = 2131165229;
    public static final int banner_subtitle_text_top_padding = 2131165230;
    public static final int banner_title_text_shadow_size = 2131165231;
    public static final int banner_title_text_single_line_top_padding = 2131165232;
    public static final int banner_title_text_size = 2131165233;
    public static final int banner_title_text_top_padding = 2131165234;
    public static final int banner_underlay_height = 2131165235;
    public static final int bg_grad_center_x = 2131165236;
    public static final int bg_grad_center_y = 2131165237;
    public static final int bg_grad_size = 2131165238;
    public static final int breadcrumb_category_portion_left_padding = 2131165240;
    public static final int breadcrumb_category_portion_max_width = 2131165241;
    public static final int breadcrumb_category_portion_right_padding = 2131165242;
    public static final int breadcrumb_large_number_view_width = 2131165243;
    public static final int breadcrumb_left_invisible_value = 2131165244;
    public static final int breadcrumb_left_margin = 2131165245;
  }
}
