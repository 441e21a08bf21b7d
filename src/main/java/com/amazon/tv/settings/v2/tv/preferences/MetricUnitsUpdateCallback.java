/*
 * Carries the owner layout and the clicked switch from onSwitchClicked to the handler's result.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

/**
 * Metric units setting update callback. On success, refreshes the view and records a
 * change metric. On failure, logs an error.
 */
public final class MetricUnitsUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final MetricUnitsSettingLayout layout;
    public final Layout.Switch aSwitch;

    public MetricUnitsUpdateCallback(MetricUnitsSettingLayout layout, Layout.Switch aSwitch) {
        this.layout = layout;
        this.aSwitch = aSwitch;
    }

    @Override
    public void onUpdateFailed() {
        // A failure is only logged; nothing is refreshed, so the switch keeps showing what it
        // showed before.
        Log.e(MetricUnitsSettingLayout.TAG, "metric units update failed");
    }

    @Override
    public void onUpdateSuccess() {
        Log.i(MetricUnitsSettingLayout.TAG, "updated metric units setting, refresh view");
        MetricUnitsSettingLayout layout = this.layout;
        MetricUnitsBooleanGetter metricUnitsBooleanGetter = layout.mMetricUnitsBooleanGetter;
        // The refresh goes through the state getter rather than the layout getter.
        metricUnitsBooleanGetter.refreshView();
        Context activityContext = layout.mContext;
        Layout.Switch s = this.aSwitch;
        String key = s.mMetricName;
        // The two labels are always opposite: a switch reading true gives OFF then ON, and one
        // reading false gives ON then OFF.
        String userInteractionId = s.getSwitchState() ? "OFF" : "ON";
        String userInteractionId1 = !s.getSwitchState() ? "OFF" : "ON";

        // The key is the switch's metric name; the remaining arguments are fixed strings passed
        // through unchanged.
        MinervaMetricHelper.recordChangeMetric(activityContext, "5f68roj5",
                "hc70/2/02330400", userInteractionId, userInteractionId1,
                "prefSelectionType", key, "prefSelectionCounter");
    }
}
