/*
 * Runs after a successful asynchronous shutdown-timer write: it rebuilds the owner's layout and
 * records a change metric.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settingslib.Layout;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class ShutdownTimerUpdateCallback implements SecureSettingsHelper.ISecureSettingsValueUpdateCallback {
    public final ShutdownTimerPreference outer;
    public final Layout.Switch aSwitch;

    @Override
    public void onSecureSettingUpdated(String key) {
        SLog.i(ShutdownTimerPreference.TAG, "On Setting updated:" + key);
        outer.mShutdownTimerLayoutGetter.refreshView();
        // The two state labels are always opposites taken from the switch as it reads now: true
        // gives "OFF" then "ON", false gives "ON" then "OFF".
        MinervaMetricHelper.recordChangeMetric(outer.mActivityContext, "5f68roj5", "hc70/2/02330400",
                this.aSwitch.getSwitchState() ? "OFF" : "ON",
                !this.aSwitch.getSwitchState() ? "OFF" : "ON",
                "prefSelectionType", this.aSwitch.mMetricName, "prefSelectionCounter");
    }
}
