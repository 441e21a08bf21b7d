/*
 * Supplies the high contrast switch's current state by asking the owning option's setting handler,
 * with its application context, on every get() call. Nothing is cached, and booleanValue() unboxes
 * the handler's result.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settingslib.Layout;

/**
 * Callback for "high contrast text" switch layout. Used for getting current state of the item.
 */
public final class HighContrastBooleanGetter extends Layout.BooleanGetter {

    private final HighContrastTextOption textOption;
    public HighContrastBooleanGetter(final HighContrastTextOption textOption) {
        this.textOption = textOption;
    }

    @Override
    public boolean get() {
        return textOption.mSettingHandler.getSetting(
                textOption.mContext).booleanValue();
    }
}
