/*
 * Receives the result of the data monitoring switch write: a failure is only logged, with no
 * refresh, while success rebuilds the switch layout and records a change metric built from the
 * switch's state, read when the callback runs.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class DataMonitoringSettingUpdateCallback implements SettingHandler.UpdateSettingCallback {

    private final DataMonitoringSettingLayout settingLayout;
    private final Layout.Switch aSwitch;

    public DataMonitoringSettingUpdateCallback(final DataMonitoringSettingLayout settingLayout, final Layout.Switch aSwitch) {
        this.settingLayout = settingLayout;
        this.aSwitch = aSwitch;
    }

    @Override
    public void onUpdateFailed() {
        Log.e(DataMonitoringSettingLayout.TAG, "data monitoring setting update failed");
    }

    @Override
    public void onUpdateSuccess() {
        Log.i(DataMonitoringSettingLayout.TAG, "updated data monitoring setting, refresh view");
        settingLayout.mLayoutGetter.refreshView();

        // The two labels come from the same switch state in opposite order, so one call records
        // both ON and OFF.
        MinervaMetricHelper.recordChangeMetric(settingLayout.mContext,
                "5f68roj5",
                "b0cw/2/02330400",
                this.aSwitch.getSwitchState() ? "OFF" : "ON",
                this.aSwitch.getSwitchState() ? "ON" : "OFF",
                "dataMonitorSelectionType",
                this.aSwitch.mMetricName,
                "dataMonitorSelectionCounter"
        );
    }

}
