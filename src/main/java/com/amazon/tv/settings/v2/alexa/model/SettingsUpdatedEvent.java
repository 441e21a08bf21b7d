/*
 * Jackson-bound Settings event carrying a list of changed Setting pairs.
 */
package com.amazon.tv.settings.v2.alexa.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SettingsUpdatedEvent {

    private static final String PROP_SETTINGS = "settings";

    public static final String NAMESPACE = "Settings";
    public static final String NAME = "SettingsUpdated";

    public String provideNamespace() {
        return NAMESPACE;
    }

    public String provideName() {
        return NAME;
    }

    /**
     * The list is stored as given, without copying, so this event shares changes with the caller's
     * list; it may be null.
     */
    private final List<Setting> mSettings;

    public SettingsUpdatedEvent(@JsonProperty(PROP_SETTINGS) final List<Setting> settings) {
        mSettings = settings;
    }

    @JsonProperty(PROP_SETTINGS)
    public List<Setting> getSettings() {
        return mSettings;
    }
}
