package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.tv.PostalCodeConfigurator;

/** Ties a postal code form to the preferences screen whose Alexa settings it changes. */
public final class PreferencesPostalCodeListener implements PostalCodeConfigurator.Listener {
    public final PreferencesActivity activity;

    public PreferencesPostalCodeListener(PreferencesActivity activity) {
        this.activity = activity;
    }
}
