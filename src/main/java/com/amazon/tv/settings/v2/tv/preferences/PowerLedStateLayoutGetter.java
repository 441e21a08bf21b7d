/*
 * Builds a one-entry layout with a switch for the LED state, whose detail text and toggle both
 * follow the same system-property getter.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class PowerLedStateLayoutGetter extends Layout.LayoutGetter {
    public final PowerLedStateLayout outer;

    public PowerLedStateLayoutGetter(PowerLedStateLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        Resources res = outer.mContext.getResources();
        int detailsText;
        // The detail string is chosen once per get() call, so it changes only when the layout is
        // rebuilt, while the switch itself re-reads the getter.
        if (outer.mPowerLedStateBooleanGetter.get()) {
            detailsText = R.string.power_led_tv_on;
        } else {
            detailsText = R.string.power_led_tv_off;
        }

        Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(outer.mLayoutNodeId, res, "power_led_state_key");
        switchBuilder.title(R.string.power_led_state_settings_title);
        Layout.Switch.Builder builder = (Layout.Switch.Builder) switchBuilder.detailsPane(detailsText);
        builder.switchState(outer.mPowerLedStateBooleanGetter);
        Layout.Switch powerLedSwitch = ((Layout.Switch.Builder) builder.enableCevicheEvents(true)).mSwitch;

        Layout layout = new Layout();
        layout.add(powerLedSwitch);
        return layout;
    }
}
