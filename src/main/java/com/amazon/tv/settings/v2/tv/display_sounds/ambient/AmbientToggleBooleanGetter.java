/*
 * Supplies the ambient switch state: true when the secure setting ambient_experience_enabled reads
 * 1, otherwise false.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.ambient;

import com.amazon.tv.settingslib.Layout;

final class AmbientToggleBooleanGetter extends Layout.BooleanGetter {

    final AmbientModeLayout outer;

    AmbientToggleBooleanGetter(final AmbientModeLayout outer) {
        this.outer = outer;
    }

    @Override
    public boolean get() {
        return this.outer.mSecureSettingsHelper.readIntFromSettingsDb( 1, "ambient_experience_enabled") == 1;
    }
}
