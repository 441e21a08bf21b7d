/*
 * Reports the screen magnifier switch as on only when the stored setting value is exactly 1,
 * reading it fresh on each call.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settingslib.Layout;

public final class ScreenMagnifierBooleanGetter extends Layout.BooleanGetter {
    private final ScreenMagnifierOption mOption;

    public ScreenMagnifierBooleanGetter(final ScreenMagnifierOption option) {
        mOption = option;
    }

    @Override
    public boolean get() {
        return mOption.mSettingHandler.getSetting(mOption.mContext).intValue() == 1;
    }
}
