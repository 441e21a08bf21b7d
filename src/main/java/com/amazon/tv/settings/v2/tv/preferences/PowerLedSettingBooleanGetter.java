/*
 * Reports the power LED switch state by asking the owner's LED manager on every get() call, so
 * nothing is cached here.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;

public final class PowerLedSettingBooleanGetter extends Layout.BooleanGetter {
    public final PowerLedSettingLayout outer;

    public PowerLedSettingBooleanGetter(PowerLedSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public boolean get() {
        return outer.mFireTvLedManager.isPowerLedEnabled();
    }
}
