/*
 * Builds a one-switch layout for the weather format preference. The switch is keyed
 * metric_units_key under the owner's node id, and its state comes from the owner's metric units
 * getter.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class MetricUnitsLayoutGetter extends Layout.LayoutGetter {
    public final MetricUnitsSettingLayout layout;

    public MetricUnitsLayoutGetter(MetricUnitsSettingLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public Layout get() {
        Resources resources = layout.mContext.getResources();
        Layout.Switch.Builder switchBuilder =
                new Layout.Switch.Builder(
                        layout.mLayoutNodeId,
                        resources,
                        "metric_units_key");
        switchBuilder.title(R.string.system_pref_alexa_weather_format);
        // The state is supplied as a getter, not a value, and the update callback refreshes
        // through that same getter.
        switchBuilder.switchState(layout.mMetricUnitsBooleanGetter);
        Layout.Switch aSwitch = ((Layout.Switch.Builder) switchBuilder
                .detailsPane(R.string.system_pref_alexa_weather_format_description)).mSwitch;

        Layout result = new Layout();
        result.add(aSwitch);
        return result;
    }
}
