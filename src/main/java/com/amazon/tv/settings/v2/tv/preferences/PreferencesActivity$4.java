package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.tv.PostalCodeConfigurator;

/** Ties a postal code form to the preferences screen whose Alexa settings it changes. */
public final class PreferencesActivity$4 implements PostalCodeConfigurator.Listener {
    public final PreferencesActivity this$0;

    public PreferencesActivity$4(PreferencesActivity activity) {
        this.this$0 = activity;
    }
}
