/*
 * Reports true when the secure setting ambient_experience_enabled reads 1, and drives the enabled
 * state of the ambient settings action.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.ambient;

import com.amazon.tv.settingslib.Layout;

final class AmbientPreferencesBooleanGetter extends Layout.BooleanGetter {

    private final AmbientModeLayout outer;

    AmbientPreferencesBooleanGetter(AmbientModeLayout outer) {
        this.outer = outer;
    }

    @Override
    public boolean get() {

            return this.outer.mSecureSettingsHelper.readIntFromSettingsDb( 1, "ambient_experience_enabled") == 1;

    }
}
