/*
 * Receives the result of the asynchronous write started by onSwitchClicked. On success it logs,
 * records a change metric from the switch's current state and its metric name, and asks the layout
 * getter to refresh so the switch is redrawn from the handler. On failure it only logs, and the
 * layout is not refreshed.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class SyncRecentContentUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final Layout.Switch aSwitch;
    public final SyncRecentContentPreference mPreference;

    public SyncRecentContentUpdateCallback(SyncRecentContentPreference preference, Layout.Switch aSwitch) {
        this.mPreference = preference;
        this.aSwitch = aSwitch;
    }

    @Override // com.amazon.tv.settings.v2.settinghandler.SettingHandler.UpdateSettingCallback
    public final void onUpdateSuccess() {
        Log.i(SyncRecentContentPreference.TAG, "updated sync recent content setting, refresh view");
        // The two values are opposite labels derived from the switch state: if getSwitchState()
        // returns true, "OFF" is passed first and "ON" second. The refresh comes after this call,
        // so the layout has not yet been rebuilt at this point.
        MinervaMetricHelper.recordChangeMetric(this.mPreference.mContext, "5f68roj5", "hc70/2/02330400", this.aSwitch.getSwitchState() ? "OFF" : "ON", this.aSwitch.getSwitchState() ? "ON" : "OFF", "prefSelectionType", this.aSwitch.mMetricName, "prefSelectionCounter");
        this.mPreference.mSyncRecentContentLayoutGetter.refreshView();
    }

    @Override // com.amazon.tv.settings.v2.settinghandler.SettingHandler.UpdateSettingCallback
    public final void onUpdateFailed() {
        Log.e(SyncRecentContentPreference.TAG, "sync recent content setting update failed");
    }
}
