package com.amazon.firetvlogica.features;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Values the Fire TV Logica integer features return, and the country set that selects the EU
 * region of a feature context.
 */
public final class FireTvLogicaConstants {

    /** ISO country codes of the EU member states. */
    public static final Set<String> EU_COUNTRIES_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE")));

    private FireTvLogicaConstants() {
    }

    /** Values of the ClosedCaptionDefaultValue feature. */
    @Getter
    @RequiredArgsConstructor
    public enum AccessibilityCloseCaptionsStates {
        NO_DEFAULT_VALUE(-1),
        OFF(0),
        ON(1);

        private final int value;
    }

    /** Values of the SubtitlePreferencesLiveTvChannelDefaultValue feature, also stored as the setting. */
    @Getter
    @RequiredArgsConstructor
    public enum SubtitlePreferencesLiveTvChannelStates {
        SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_NO_DEFAULT_VALUE(-1),
        SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_DISABLED(0),
        SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_ENABLED(1),
        SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_INVISIBLE(2);

        private final int value;
    }
}
