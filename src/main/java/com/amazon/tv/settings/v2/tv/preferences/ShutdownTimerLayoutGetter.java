/*
 * Builds a one-entry layout holding the shutdown-timer switch, whose state comes from the owner's
 * boolean getter at display time.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class ShutdownTimerLayoutGetter extends Layout.LayoutGetter {
    public final ShutdownTimerPreference outer;

    public ShutdownTimerLayoutGetter(ShutdownTimerPreference outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        // Resources come from the activity context held by the owner.
        Resources res = outer.mActivityContext.getResources();
        Layout.Switch.Builder timerBuilder = new Layout.Switch.Builder(outer.mLayoutNodeId, res, "shutdown_timer_key");
        timerBuilder.title(R.string.shutdown_timer_title);
        Layout.Switch.Builder switchBuilder = (Layout.Switch.Builder) timerBuilder.detailsPane(R.string.shutdown_timer_details);
        switchBuilder.switchState(outer.mShutdownTimerBooleanGetter);

        // Only where eco design is supported is the switch configured to show the warning
        // description as an alert for its off state.
        if (Utils.isEcoDesignSupported()) {
            switchBuilder.showAlertOnStateOFF(res.getString(R.string.shutdown_timer_warning_description), true);
        }

        Layout layout = new Layout();
        layout.add(switchBuilder.mSwitch);
        return layout;
    }
}
