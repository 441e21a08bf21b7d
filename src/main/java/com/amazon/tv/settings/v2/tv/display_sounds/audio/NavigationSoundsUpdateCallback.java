/*
 * Receives the result of an asynchronous navigation sounds write. On success it refreshes the row
 * and records a change metric; on failure it only logs.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class NavigationSoundsUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final NavigationSoundsSettingLayout outer;
    public final Layout.Switch aSwitch;

    public NavigationSoundsUpdateCallback(final NavigationSoundsSettingLayout outer, final Layout.Switch aSwitch) {
        this.outer = outer;
        this.aSwitch = aSwitch;
    }

    @Override
    public final void onUpdateSuccess() {
        Log.i(NavigationSoundsSettingLayout.TAG, "updated navigation sounds setting, refresh view");
        this.outer.mLayoutGetter.refreshView();
        // The two state strings are always opposites, taken from the captured switch's state when
        // the callback runs. A switch reading true gives "OFF" then "ON", and one reading false
        // gives "ON" then "OFF".
        MinervaMetricHelper.recordChangeMetric(this.outer.mContext,
                "po28gwd8", "cmoa/2/06330400",
                this.aSwitch.getSwitchState() ? "OFF" : "ON",
                this.aSwitch.getSwitchState() ? "ON" : "OFF",
                "displaySelectionType", "navigation_sounds_key",
                "displaySelectionCounter");
    }

    @Override
    public final void onUpdateFailed() {
        // No refresh or metric happens on this path, only the error log.
        Log.e(NavigationSoundsSettingLayout.TAG, "navigation sounds setting update failed");
    }
}
