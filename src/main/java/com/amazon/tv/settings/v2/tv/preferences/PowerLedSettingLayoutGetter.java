/*
 * Builds a one-entry layout holding a switch for the power LED, keyed by the owner's node id and
 * resource key.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class PowerLedSettingLayoutGetter extends Layout.LayoutGetter {
    public final PowerLedSettingLayout outer;

    public PowerLedSettingLayoutGetter(PowerLedSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        Resources res = outer.mContext.getResources();
        Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(outer.mLayoutNodeId, res,
                "power_led_setting_key");
        switchBuilder.title(R.string.power_led_setting_title);
        Layout.Switch.Builder builder = (Layout.Switch.Builder) switchBuilder.detailsPane(R.string.power_led_setting_desc);
        // The switch reads its on/off state through the owner's boolean getter, which queries the
        // LED manager, instead of a value fixed at build time.
        builder.switchState(outer.mPowerLedSettingBooleanGetter);

        Layout layout = new Layout();
        layout.add(builder.mSwitch);
        return layout;
    }
}
