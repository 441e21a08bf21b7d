/*
 * Event carrying a list of UpdateSettingsDirective.Setting key/value pairs under the JSON property
 * "settings", with a fixed name and namespace. Jackson builds it through the annotated constructor
 * and writes it through the annotated getter.
 */
package com.amazon.superbowltypes.events.settings;

import com.amazon.superbowltypes.directives.system.UpdateSettingsDirective;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents a settings updated event for a setting key - pair.
 */
public class SettingsUpdatedEvent {
    public static final String NAMESPACE = "Settings";
    public static final String NAME = "SettingsUpdated";
    private static final String PROP_SETTINGS = "settings";

    private final List<UpdateSettingsDirective.Setting> mSettings;

    /**
     * Constructor
     */
    public SettingsUpdatedEvent(@JsonProperty(PROP_SETTINGS)
                                List<UpdateSettingsDirective.Setting> settings) {
        // The list reference is kept as given, with no copy and no null check, so getSettings
        // returns that same list.
        mSettings = settings;
    }

    @JsonProperty(PROP_SETTINGS)
    public List<UpdateSettingsDirective.Setting> getSettings() {
        return mSettings;
    }

    public String provideName() {
        return NAME;
    }

    public String provideNamespace() {
        return NAMESPACE;
    }
}
