package com.amazon.tv.keyboardlibrary;

public final class R {
    public static final class styleable {

    	public static final int AutoViewAnimator_child_layout_id = 0;
    	public static final int AutoViewAnimator_child_text_ids = 1;
    	public static final int AutoViewAnimator_child_text_language_tags = 2;
    	public static final int AutoViewAnimator_child_text_values_array = 3;
    	public static final int AutoViewAnimator_switch_views_period = 4;
    	public static final int CarouselView_bottom_fading_edge_constant_strength = 0;
    	public static final int CarouselView_constant_spacing = 1;
    	public static final int CarouselView_content_size = 2;
    	public static final int CarouselView_enable_bump_at_end = 3;
    	public static final int CarouselView_enable_bump_at_start = 4;
    	public static final int CarouselView_enable_long_scroll = 5;
    	public static final int CarouselView_flex_padding_end_selected = 6;
    	public static final int CarouselView_flex_padding_end_unselected = 7;
    	public static final int CarouselView_flex_padding_start_selected = 8;
    	public static final int CarouselView_flex_padding_start_unselected = 9;
    	public static final int CarouselView_ignore_carousel_focus_scale = 10;
    	public static final int CarouselView_ignore_focus_scale = 11;
    	public static final int CarouselView_jumping_allowed = 12;
    	public static final int CarouselView_keep_left_aligned = 13;
    	public static final int CarouselView_left_fading_edge_constant_strength = 14;
    	public static final int CarouselView_list_end_padding = 15;
    	public static final int CarouselView_list_start_padding = 16;
    	public static final int CarouselView_long_scroll_selector_target_offset = 17;
    	public static final int CarouselView_long_scroll_speed = 18;
    	public static final int CarouselView_long_scroll_threshold = 19;
    	public static final int CarouselView_long_scroll_transition_duration = 20;
    	public static final int CarouselView_minSpacing = 21;
    	public static final int CarouselView_name = 22;
    	public static final int CarouselView_no_recycle = 23;
    	public static final int CarouselView_orientation = 24;
    	public static final int CarouselView_resizing_children = 25;
    	public static final int CarouselView_right_fading_edge_constant_strength = 26;
    	public static final int CarouselView_scale_animated = 27;
    	public static final int CarouselView_scale_duration = 28;
    	public static final int CarouselView_scale_view_id = 29;
    	public static final int CarouselView_selected_item_scale = 30;
    	public static final int CarouselView_selected_item_spacing = 31;
    	public static final int CarouselView_selection_alignment = 32;
    	public static final int CarouselView_selection_offset = 33;
    	public static final int CarouselView_spacing = 34;
    	public static final int CarouselView_stop_animation_on_enter = 35;
    	public static final int CarouselView_tap_scroll_duration = 36;
    	public static final int CarouselView_top_fading_edge_constant_strength = 37;
    	public static final int CarouselView_unselected_item_scale = 38;
    	public static final int CarouselView_v_scale_origin = 39;
    	public static final int ClickAnimation_click_background = 0;
    	public static final int EllipsizedTextView_guillemetDrawable = 0;
    	public static final int EllipsizedTextView_readDialogHeight = 1;
    	public static final int EllipsizedTextView_readDialogWidth = 2;
    	public static final int FontableButton_fontFace = 0;
    	public static final int FontableButton_localeBasedOnPFM = 1;
    	public static final int FontableButton_shadow_mode = 2;
    	public static final int FontableTextView_android_shadowColor = 0;
    	public static final int FontableTextView_delimitedText = 1;
    	public static final int FontableTextView_fontFace = 2;
    	public static final int FontableTextView_localeBasedOnPFM = 3;
    	public static final int FontableTextView_textShadow = 4;
    	public static final int FontableToggleButton_fontFace = 0;
    	public static final int GradientText_bottomColor = 0;
    	public static final int GradientText_fontFace = 1;
    	public static final int GradientText_gradientType = 2;
    	public static final int GradientText_xLineOffset = 3;
    	public static final int IconTextView_android_text = 1;
    	public static final int IconTextView_android_textSize = 0;
    	public static final int IconTextView_fontFace = 2;
    	public static final int IconTextView_textPaddingTop = 3;
    	public static final int MarqueeTextView_easeOutWidth = 0;
    	public static final int MarqueeTextView_leftEdgeFadeWidth = 1;
    	public static final int MarqueeTextView_pixelsPerSec = 2;
    	public static final int MarqueeTextView_repeatLimit = 3;
    	public static final int MarqueeTextView_rightEdgeFadeWidth = 4;
    	public static final int MarqueeTextView_scrollPauseTime = 5;
    	public static final int MarqueeTextView_scrollSpacing = 6;
    	public static final int ShimmerTextView_shimmerColor = 0;
    	public static final int ShimmerTextView_startAnimating = 1;
    	public static final int Theme_checkBoxPreferenceStyle = 0;
    	public static final int Theme_dialogPreferenceStyle = 1;
    	public static final int Theme_editTextPreferenceStyle = 2;
    	public static final int Theme_preferenceFragmentStyle = 3;
    	public static final int Theme_preferenceFrameLayoutStyle = 4;
    	public static final int Theme_preferenceInformationStyle = 5;
    	public static final int Theme_preferenceLayoutChild = 6;
    	public static final int Theme_preferencePanelStyle = 7;
    	public static final int Theme_preferenceScreenStyle = 8;
    	public static final int Theme_preferenceStyle = 9;
    	public static final int Theme_ringtonePreferenceStyle = 10;
    	public static final int Theme_switchPreferenceStyle = 11;
    	public static final int Theme_yesNoPreferenceStyle = 12;

    	public static final int[] Keyboard = {
            16842964, 2130968775, 2130968781, 2130968868, 2130968869, 2130968870, 2130968871,
            2130968872, 2130969091
        };
    	public static final int[] Keyboard_Key = {
            16843101, 16843379, 2130968580, 2130968617, 2130968656, 2130968661, 2130968665,
            2130968677, 2130968727, 2130968752, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763,
            2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771,
            2130968772, 2130968773, 2130968774, 2130968964, 2130968978, 2130969065
        };
    	public static final int[] Keyboard_DateTimePickerKeypad = {
            16842901, 16842904, 16842964, 2130968665, 2130968876, 2130968877, 2130969043
        };
    	public static final int Keyboard_DateTimePickerKeypad_android_background = 2;
    	public static final int Keyboard_DateTimePickerKeypad_android_textColor = 1;
    	public static final int Keyboard_DateTimePickerKeypad_android_textSize = 0;
    	public static final int Keyboard_DateTimePickerKeypad_fontFace = 3;
    	public static final int Keyboard_DateTimePickerKeypad_pickerTitleAlignment = 4;
    	public static final int Keyboard_DateTimePickerKeypad_pickerValueAlignment = 5;
    	public static final int Keyboard_DateTimePickerKeypad_spacing = 6;
    	public static final int[] Keyboard_ExtraKeypad = {
            2130968777
        };
    	public static final int Keyboard_ExtraKeypad_keypadClass = 0;
    	public static final int Keyboard_HeaderFooter[] = {
            16842901, 16842904, 16842964, 16843093, 16843097, 2130968665, 2130968674,
            2130968675, 2130968864, 2130968977, 2130968978, 2130969043
        };
    	public static final int Keyboard_HeaderFooter_android_background = 2;
    	public static final int Keyboard_HeaderFooter_android_height = 3;
    	public static final int Keyboard_HeaderFooter_android_textColor = 1;
    	public static final int Keyboard_HeaderFooter_android_textSize = 0;
    	public static final int Keyboard_HeaderFooter_android_width = 4;
    	public static final int Keyboard_HeaderFooter_fontFace = 5;
    	public static final int Keyboard_HeaderFooter_formCountColor = 6;
    	public static final int Keyboard_HeaderFooter_formCurentColor = 7;
    	public static final int Keyboard_HeaderFooter_outsideKeyboard = 8;
    	public static final int Keyboard_HeaderFooter_simpleAlignment = 9;
    	public static final int Keyboard_HeaderFooter_simpleTextAlignment = 10;
    	public static final int Keyboard_HeaderFooter_spacing = 11;
    	public static final int[] Keyboard_Include = {
            16843033
        };
    	public static final int Keyboard_Include_android_src = 0;
    	public static final int[] Keyboard_InformationKeypad = {
            16842901, 16842904, 2130968665, 2130968746, 2130968747, 2130968748,
            2130968749, 2130968778, 2130968780, 2130969043, 2130969067, 2130969070
        };
    	public static final int Keyboard_InformationKeypad_android_textColor = 1;
    	public static final int Keyboard_InformationKeypad_android_textSize = 0;
    	public static final int Keyboard_InformationKeypad_fontFace = 2;
    	public static final int Keyboard_InformationKeypad_imageHeight = 3;
    	public static final int Keyboard_InformationKeypad_imageHorizontalPosition = 4;
    	public static final int Keyboard_InformationKeypad_imageVerticalPosition = 5;
    	public static final int Keyboard_InformationKeypad_imageWidth = 6;
    	public static final int Keyboard_InformationKeypad_layoutDirection = 7;
    	public static final int Keyboard_InformationKeypad_layoutOrder = 8;
    	public static final int Keyboard_InformationKeypad_spacing = 9;
    	public static final int Keyboard_InformationKeypad_textAlignment = 10;
    	public static final int Keyboard_InformationKeypad_textVerticalPosition = 11;
    	public static final int[] Keyboard_InputField = {
            2130968607, 2130968621, 2130968665, 2130968717, 2130968965
        };
    	public static final int Keyboard_InputField_charCount = 0;
    	public static final int Keyboard_InputField_concealMark = 1;
    	public static final int Keyboard_InputField_fontFace = 2;
    	public static final int Keyboard_InputField_hasCandidates = 3;
    	public static final int Keyboard_InputField_showSeparator = 4;
    	public static final int Keyboard_Key_alwaysAcceptShortcut = 2;
    	public static final int Keyboard_Key_android_contentDescription = 1;
    	public static final int Keyboard_Key_android_singleLine = 0;
    	public static final int Keyboard_Key_codes = 3;
    	public static final int Keyboard_Key_firstFocus = 4;
    	public static final int Keyboard_Key_focusOnHighlight = 5;
    	public static final int Keyboard_Key_fontFace = 6;
    	public static final int Keyboard_Key_gamepad_device = 7;
    	public static final int Keyboard_Key_horizontalGap = 8;
    	public static final int Keyboard_Key_isRepeatable = 9;
    	public static final int Keyboard_Key_keyBackground = 10;
    	public static final int Keyboard_Key_keyEnabled = 11;
    	public static final int Keyboard_Key_keyHeight = 12;
    	public static final int Keyboard_Key_keyIcon = 13;
    	public static final int Keyboard_Key_keyIconAlignment = 14;
    	public static final int Keyboard_Key_keyIsShiftable = 15;
    	public static final int Keyboard_Key_keyLabel = 16;
    	public static final int Keyboard_Key_keyLabelColor = 17;
    	public static final int Keyboard_Key_keyLabelInactiveColor = 18;
    	public static final int Keyboard_Key_keyLabelSize = 19;
    	public static final int Keyboard_Key_keyNextFocus = 20;
    	public static final int Keyboard_Key_keyOutputText = 21;
    	public static final int Keyboard_Key_keyPadding = 22;
    	public static final int Keyboard_Key_keyTransformations = 23;
    	public static final int Keyboard_Key_keyType = 24;
    	public static final int Keyboard_Key_keyWidth = 25;
    	public static final int Keyboard_Key_shortcut = 26;
    	public static final int Keyboard_Key_simpleTextAlignment = 27;
    	public static final int Keyboard_Key_targetFocus = 28;
    	public static final int[] Keyboard_Row = {
            2130968655, 2130969084
        };
    	public static final int Keyboard_Row_fillingAlignment = 0;
    	public static final int Keyboard_Row_verticalGap = 1;
    	public static final int[] Keyboard_SecretPinKeypad = {
            16842901, 16842904, 16842964, 2130968607, 2130968621, 2130968665, 2130969043
        };
    	public static final int Keyboard_SecretPinKeypad_android_background = 2;
    	public static final int Keyboard_SecretPinKeypad_android_textColor = 1;
    	public static final int Keyboard_SecretPinKeypad_android_textSize = 0;
    	public static final int Keyboard_SecretPinKeypad_charCount = 3;
    	public static final int Keyboard_SecretPinKeypad_concealMark = 4;
    	public static final int Keyboard_SecretPinKeypad_fontFace = 5;
    	public static final int Keyboard_SecretPinKeypad_spacing = 6;
    	public static final int[] Keyboard_SelectionKeypad = {
            16842901, 16842904, 16842964, 2130968665, 2130968956, 2130969043
        };
    	public static final int Keyboard_SelectionKeypad_android_background = 2;
    	public static final int Keyboard_SelectionKeypad_android_textColor = 1;
    	public static final int Keyboard_SelectionKeypad_android_textSize = 0;
    	public static final int Keyboard_SelectionKeypad_fontFace = 3;
    	public static final int Keyboard_SelectionKeypad_selectionIcon = 4;
    	public static final int Keyboard_SelectionKeypad_spacing = 5;
    	public static final int Keyboard_android_background = 0;
    	public static final int Keyboard_keyboardMode = 1;
    	public static final int Keyboard_layoutType = 2;
    	public static final int Keyboard_padding = 3;
    	public static final int Keyboard_paddingBottom = 4;
    	public static final int Keyboard_paddingLeft = 5;
    	public static final int Keyboard_paddingRight = 6;
    	public static final int Keyboard_paddingTop = 7;
    	public static final int Keyboard_wrapFocus = 8;
    	public static final int[] AutoViewAnimator = {
            2130968611, 2130968612, 2130968613, 2130968614, 2130969063
        };
    	public static final int[] CarouselView = {
            2130968592, 2130968622, 2130968626, 2130968644, 2130968645, 2130968646, 2130968657,
            2130968658, 2130968659, 2130968660, 2130968743, 2130968744, 2130968755, 2130968758, 2130968841,
            2130968847, 2130968849, 2130968851, 2130968852, 2130968853, 2130968854, 2130968857, 2130968858,
            2130968859, 2130968863, 2130968917, 2130968921, 2130968937, 2130968938, 2130968939, 2130968954,
            2130968955, 2130968957, 2130968958, 2130969043, 2130969054, 2130969064, 2130969077, 2130969080,
            2130969083
        };
    	public static final int[] ClickAnimation = {
            2130968615
        };
    	public static final int[] EllipsizedTextView = {
            2130968716, 2130968906, 2130968907
        };
    	public static final int[] FontableButton = {
            2130968665, 2130968850, 2130968961
        };
    	public static final int[] FontableTextView = {
            16843105, 2130968635, 2130968665, 2130968850, 2130969069
        };
    	public static final int[] FontableToggleButton = {
            2130968665
        };
    	public static final int[] GradientText = {
            2130968591, 2130968665, 2130968678, 2130969092
        };
    	public static final int[] IconTextView = {
        	16842901, 16843087, 2130968665, 2130969068
        };
    	public static final int[] MarqueeTextView = {
            2130968641, 2130968840, 2130968878, 2130968909, 2130968920, 2130968940,
            2130968941
        };
    	public static final int[] ShimmerTextView = {
            2130968963, 2130969047
        };
    	public static final int[] Theme = {
            2130968608, 2130968640, 2130968642, 2130968896, 2130968897, 2130968898, 2130968899,
            2130968900, 2130968901, 2130968902, 2130968923, 2130969056, 2130969093
        };
    	public static final int headerFooterState_state_empty = 0;
    	public static final int headerFooterState_state_error = 1;
    	public static final int[] headerFooterState = {
            2130969049, 2130969051
        };
    	public static final int progressState_state_current = 0;
    	public static final int progressState_state_visited = 1;
    	public static final int[] progressState = {
            2130969048, 2130969052
        };

    	private styleable() {}
    }
}
