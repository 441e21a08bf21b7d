package com.amazon.tv.settings.v2.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Constants for tracking Settings Weblabs.
 */
public final class WeblabConstants {

    /**
     * List of all weblabs used by the settings app.
     */
    public static final List<String> WEBLABS = Arrays.asList(
            "FTV_SETTINGS_KEYBOARD_AUTOPOPULATE_EMAIL_688071",
            "FTV_SETTINGS_TIGRIS_MANAGEMENT_V2_1194963",
            "FTV_DMA_FEATURE_V2_1276502",
            "FTV_SYSAPPS_CONFIG_DRIVEN_LANGUAGE_LIST_959961",
            "FTV_SETTINGS_SEARCH_RELEASE_V2_1256578",
            "FTV_SETTINGS_SECURITY_1168694"
    );
}
