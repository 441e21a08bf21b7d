/*
 * Reports the switch as on only when fvp_tou_accepted_state reads exactly 1 from secure settings;
 * any other value counts as off.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;

public final class FreeviewPlayHDBooleanGetter extends Layout.BooleanGetter {
    public final FreeviewPlayHDPreference preference;

    public FreeviewPlayHDBooleanGetter(FreeviewPlayHDPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean get() {
        return preference.mSecureSettingsHelper.readIntFromSettingsDb(
                0,
                "fvp_tou_accepted_state")
                == 1;
    }
}
