package com.amazon.tv.settings.v2.alexa;

import com.google.common.collect.ImmutableList;

/**
 * Holds the settings keys for which an Alexa directive to handle a setting change in the cloud
 * can be reflected in the TV settings.
 */
public final class SettingsHandlerFactory {
    /**
     * The list of settings key(s) supported by this device which are one of the key present in the
     * Settings Directive received from Alexa to indicate a setting change from the Cloud.
     */
    public static final ImmutableList<String> SUPPORTED_SETTINGS_KEYS;

    static {
        final ImmutableList.Builder<String> settingsKeys = ImmutableList.builder();
        settingsKeys.add("com.amazon.alexa.timezone")
                .add("Accessibility.closedCaptions")
                .add("WebBrowser.defaultBrowser");
        SUPPORTED_SETTINGS_KEYS = settingsKeys.build();
    }

    /**
     * A holder of the singleton instance of {@link SettingsHandlerFactory}.
     */
    public static final class InstanceHolder {
        /**
         * An instance of {@link SettingsHandlerFactory} associated with this instance holder.
         */
        public static final SettingsHandlerFactory INSTANCE = new SettingsHandlerFactory();
    }
}
