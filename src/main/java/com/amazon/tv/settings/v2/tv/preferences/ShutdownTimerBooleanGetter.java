/*
 * Derives the shutdown-timer switch state from secure settings.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class ShutdownTimerBooleanGetter extends Layout.BooleanGetter {

    public final ShutdownTimerPreference outer;

    public ShutdownTimerBooleanGetter(ShutdownTimerPreference outer) {
        this.outer = outer;
    }

    @Override
    public boolean get() {
        if (Utils.isBuildVersion34orLater()) {
            // On API 34 and later the timer counts as on only when attentive_timeout equals four
            // hours, 14,400,000 ms; an unset key defaults to that and reads as on, while -1 reads
            // as off.
            int atternitveTimeoutValueHrs = 4 * 60 * 60 * 1000;
            int timeoutValueMillis = outer.mSecureSettingsHelper.readIntFromSettingsDb(atternitveTimeoutValueHrs, "attentive_timeout");
            return timeoutValueMillis == atternitveTimeoutValueHrs;
        }
        // Older builds use SHUTDOWN_TIMER_SETTING, where unset or 1 means on.
        return outer.mSecureSettingsHelper.readIntFromSettingsDb(1, "SHUTDOWN_TIMER_SETTING") == 1;
    }
}
