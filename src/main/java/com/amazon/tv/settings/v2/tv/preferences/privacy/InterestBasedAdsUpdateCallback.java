/*
 * Reacts to the result of an interest-based ads setting update. A failure is only logged; the
 * switch is not changed here. A success asks the layout getter to refresh the view and records a
 * change metric. That metric's old and new values come from the switch's current state.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class InterestBasedAdsUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final Layout.Switch aSwitch;
    public final InterestBasedAdsSettingLayout settingLayout;

    public InterestBasedAdsUpdateCallback(InterestBasedAdsSettingLayout interestBasedAdsSettingLayout, Layout.Switch aSwitch) {
        this.settingLayout = interestBasedAdsSettingLayout;
        this.aSwitch = aSwitch;
    }

    @Override // com.amazon.tv.settings.v2.settinghandler.SettingHandler.UpdateSettingCallback
    public final void onUpdateFailed() {
        Log.e(InterestBasedAdsSettingLayout.TAG, "privacy - interest based ads setting update failed");
    }

    @Override // com.amazon.tv.settings.v2.settinghandler.SettingHandler.UpdateSettingCallback
    public final void onUpdateSuccess() {
        Log.i(InterestBasedAdsSettingLayout.TAG, "updated privacy - interest based ads setting, refresh view");
        this.settingLayout.mLayoutGetter.refreshView();
        // The switch is taken to already hold the new state, so the old value is its inverse: a
        // switch now on records old "OFF" and new "ON".
        MinervaMetricHelper.recordChangeMetric(this.settingLayout.mContext, "5f68roj5", "hc70/2/02330400", this.aSwitch.getSwitchState() ? "OFF" : "ON", !this.aSwitch.getSwitchState() ? "OFF" : "ON", "prefSelectionType", this.aSwitch.mMetricName, "prefSelectionCounter");
    }
}
