/*
 * Handles the result of an update to the app usage setting. A failure is only logged. A success
 * refreshes the layout's view and records a change metric for the switch that was flipped.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class AppUsageDataUpdateCallback implements SettingHandler.UpdateSettingCallback {
    private final AppUsageDataSettingLayout layout;
    private final Layout.Switch aSwitch;

    AppUsageDataUpdateCallback(AppUsageDataSettingLayout layout, Layout.Switch aSwitch) {
        this.layout = layout;

        this.aSwitch = aSwitch;
    }

    @Override
    public final void onUpdateFailed() {
        Log.e(AppUsageDataSettingLayout.TAG, "privacy - collect app usage data setting update failed");
    }

    @Override
    public final void onUpdateSuccess() {
        Log.i(AppUsageDataSettingLayout.TAG, "updated privacy - collect app usage data setting, refresh view");
        layout.mLayoutGetter.refreshView();
        /* record metric */
        Context mContext = layout.mContext;
        Layout.Switch afterFlip = this.aSwitch;
        // The switch already holds its new state, so the previous selection is its opposite; for
        // example, a switch now reporting true gives previous OFF and current ON.
        String prevSelection = afterFlip.getSwitchState() ? "OFF" : "ON";
        String curSelection = !afterFlip.getSwitchState() ? "OFF" : "ON";
        String mMetricName = afterFlip.mMetricName;
        MinervaMetricHelper.recordChangeMetric(mContext,
                "5f68roj5",
                "hc70/2/02330400",
                prevSelection,
                curSelection,
                "prefSelectionType",
                mMetricName,
                "prefSelectionCounter");
    }
}
