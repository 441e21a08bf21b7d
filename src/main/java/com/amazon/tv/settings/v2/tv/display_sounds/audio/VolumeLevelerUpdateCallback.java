/*
 * Handles the outcome of an asynchronous volume leveler write. Success refreshes the row through
 * the outer layout getter and records a change metric; failure only logs an error.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class VolumeLevelerUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final VolumeLevelerSettingLayout outer;
    public final Layout.Switch aSwitch;

    public VolumeLevelerUpdateCallback(final VolumeLevelerSettingLayout outer, final Layout.Switch aSwitch) {
        this.outer = outer;
        this.aSwitch = aSwitch;
    }

    @Override
    public final void onUpdateSuccess() {
        Log.i(VolumeLevelerSettingLayout.TAG, "updated volume leveler setting, refresh view");
        this.outer.mLayoutGetter.refreshView();
        // Uses the same metric identifiers as navigation sounds and differs only in the key. The
        // two state strings are opposite values taken from the switch's state when this runs.
        MinervaMetricHelper.recordChangeMetric(this.outer.mContext,
                "po28gwd8", "cmoa/2/06330400",
                this.aSwitch.getSwitchState() ? "OFF" : "ON",
                this.aSwitch.getSwitchState() ? "ON" : "OFF",
                "displaySelectionType", "advanced_audio_leveler_key", "displaySelectionCounter");
    }

    @Override
    public final void onUpdateFailed() {
        Log.e(VolumeLevelerSettingLayout.TAG, "Toggling the volume leveler failed");
    }
}
