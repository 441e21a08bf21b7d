/*
 * Declares the settings that can be read and backed up, each paired with a key string and a flag
 * for whether it is supported per profile. Lombok generates the constructor and getters for the
 * two fields declared at the end.
 */
package com.amazon.tv.settings.v2.settinghandler;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The generated constructor takes its arguments in field order (euSettingKey, then
 * isProfilesSupported), which is why each constant lists a string first and a boolean second.
 */
@Getter
@AllArgsConstructor
public enum SettingKey {
    VIDEO_AUTOPLAY("setting_video_autoplay", true),
    AUDIO_AUTOPLAY("setting_audio_autoplay", true),
    /**
     * Several constants share the literal "UNDEFINED" as their key string, so euSettingKey does
     * not uniquely identify a constant and cannot be used to look one up.
     */
    HBBTV("UNDEFINED", false),
    DEVICE_USAGE_DATA("setting_device_usage_data", false),
    COLLECT_APP_USAGE_DATA("setting_collect_app_usage_data", false),
    INTEREST_BASED_ADS("setting_interest_based_ads", false),
    COOKIE_PREFERENCE("UNDEFINED", false),
    METRIC_UNITS("setting_metric_units", false),
    PV_DESCRIPTIVE_TRACK("setting_pv_descriptive_track", true),
    HIGH_CONTRAST_TEXT("setting_high_contrast_text", false),
    SCREEN_MAGNIFIER("UNDEFINED", false),
    OTA_VIDEO_DESCRIPTIVE_TRACK("setting_ota_descriptive_track", true),
    CLOSED_CAPTIONS_TOGGLE("setting_cc_state", true),
    CLOSED_CAPTIONS_TEXT_SIZE("setting_cc_text_size", true),
    CLOSED_CAPTIONS_TEXT_FONT("setting_cc_text_font", true),
    CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV(
            "setting_cc_amazon_web_settings_for_pv", true),
    CLOSED_CAPTIONS_TEXT_EDGE_STYLE("setting_cc_text_edge_style", true),
    CLOSED_CAPTIONS_TEXT_COLOR("setting_cc_text_color", true),
    CLOSED_CAPTIONS_RESET_TO_DEFAULTS("UNDEFINED", false),
    CLOSED_CAPTIONS_TEXT_OPACITY("UNDEFINED", false),
    CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR(
            "setting_cc_text_background_color", true),
    CLOSED_CAPTIONS_TEXT_BACKGROUND_OPACITY("UNDEFINED", false),
    CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR(
            "setting_cc_window_background_color", true),
    CLOSED_CAPTIONS_WINDOW_BACKGROUND_OPACITY("UNDEFINED", false),
    DATA_MONITORING("setting_data_monitoring", false),
    SET_VIDEO_QUALITY("setting_set_video_quality", false),
    SET_DATA_ALERT("setting_set_data_alert", false),
    /**
     * The two fields are independent: a constant can have the "UNDEFINED" key string and still
     * report profile support, as this one does.
     */
    NAVIGATION_SOUNDS("UNDEFINED", true),
    VOLUME_LEVELER("UNDEFINED", true),
    DIALOGUE_ENHANCER("UNDEFINED", true),
    LOCALE("UNDEFINED", true),
    SYNC_RECENT_CONTENT("UNDEFINED", true),
    SPOKEN_SUBTITLES("UNDEFINED", false),

    // auracast settings
    AURACAST_ENCRYPTION("UNDEFINED", false),
    AURACAST_HEARING_AID_COMPATIBILITY("UNDEFINED", false),
    AURACAST_PREFERRED_SAMPLING_FREQUENCY("UNDEFINED", false),
    AURACAST_TOGGLE("UNDEFINED", false),
    DIALOGUE_BOOST("UNDEFINED", true),
    OTA_AUDIO_TYPE("UNDEFINED", false),
    VOICE_VIEW("UNDEFINED", false),
    TEXT_BANNER("UNDEFINED", false),
    ;

    /**
     * Key string for the setting. It is also public, so callers can read it directly or through
     * the Lombok getter getEuSettingKey().
     */
    public final String euSettingKey;
    /**
     * Because the boolean name already starts with "is", Lombok names its getter
     * isProfilesSupported() rather than adding a "get" prefix.
     */
    public final boolean isProfilesSupported;
}
