// Stand-in for com.amazon.ftvcapabilitylibrary.constants.Capability (the device capability library, absent
// here): the capabilities this app asks about.
package com.amazon.ftvcapabilitylibrary.constants;

public enum Capability {
    ADAPTABLE_STORAGE,
    ALWAYS_HDR_SUPPORT,
    ALWAYS_SDR_SUPPORT,
    AUDIO_SYSTEM,
    BROADCAST_CHANNELS_SETTING,
    BROADCAST_DOWNLOAD_SETTING,
    COLOR_DEPTH,
    DEVICE_UPTIME_FEATURE,
    DISPLAY_MIRRORING,
    ENERGY_SAVE_SETTING,
    ETHERNET_SUPPORT,
    EXTERNAL_STORAGE,
    FAR_FIELD_SUPPORT,
    FEATURE_LEARN_TV_REMOTE,
    FEATURE_USB_HYBRID_PORTS_SUPPORTED,
    HDMI_PASSTHROUGH_MODE,
    HEADPHONE_AUDIO,
    HEARING_AID_SUPPORT,
    LOW_LATENCY_SUPPORT,
    MODE_SWITCH_SUPPORTED,
    MULTI_MODAL_FTV,
    OPTICAL_AUDIO,
    PARTNER_EHELP,
    PARTNER_SELF_TEST,
    PARTNER_STORE_SETTING,
    PARTNER_SYS_INFO_SETTING,
    POWER_LED_SETTING,
    POWER_LED_STATE_SUPPORT,
    SD_CARD_STORAGE,
    SLEEP_MODE_BEHAVIOR_SUPPORT,
    SPOKEN_SUBTITLES,
    STR,
    SUPER_RESOLUTION_MODE_SUPPORT,
    TV_SCREEN,
    ULTRA_HD,
    USB3_STORAGE,
    USB_REGISTRATION_SUPPORT;

    /** The system feature a device declares when it has this capability. */
    public String getFeatureName() {
        return "com.amazon.capability." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
