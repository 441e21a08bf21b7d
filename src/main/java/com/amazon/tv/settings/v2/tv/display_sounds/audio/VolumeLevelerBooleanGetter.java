/*
 * Reports the volume leveler switch state straight from the boolean setting handler with no
 * conversion, unlike the integer-backed navigation sounds getter.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import com.amazon.tv.settingslib.Layout;

public final class VolumeLevelerBooleanGetter extends Layout.BooleanGetter {
    public final VolumeLevelerSettingLayout outer;

    public VolumeLevelerBooleanGetter(final VolumeLevelerSettingLayout outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final boolean get() {
        return this.outer.mSettingHandler.getSetting(this.outer.mContext);
    }
}
