/*
 * Reports the switch state by asking the metric units setting handler, with the owner's context,
 * on each call.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;

public final class MetricUnitsBooleanGetter extends Layout.BooleanGetter {
    public final MetricUnitsSettingLayout layout;

    public MetricUnitsBooleanGetter(MetricUnitsSettingLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public boolean get() {
        return layout.mSettingHandler.getSetting(layout.mContext);
    }
}
