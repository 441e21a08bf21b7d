/*
 * Handles the result of a Dialogue Enhancer write. On success it rebuilds the row through the
 * outer layout getter and records a change metric; on failure it only logs.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

/**
 * Callback for Dialogue Enhancer updates, to refresh the view and send corresponding metrics
 */
public final class DialogueEnhancerUpdateCallback implements SettingHandler.UpdateSettingCallback {
    private final DialogueEnhancerSettingLayout outer;
    private final Layout.Switch aSwitch;

    public DialogueEnhancerUpdateCallback(final DialogueEnhancerSettingLayout outer, final Layout.Switch aSwitch) {
        this.outer = outer;
        this.aSwitch = aSwitch;
    }

    @Override
    public void onUpdateSuccess() {
        Log.i(DialogueEnhancerSettingLayout.TAG, "updated dialogue enhancer setting, refresh view");
        // Refreshes before the metric states are read from the switch below.
        outer.mLayoutGetter.refreshView();
        // Both states are derived from the switch's current reading: if it reads true, the change
        // is logged as OFF to ON, and if it reads false, as ON to OFF.
        String previousMetricsState = this.aSwitch.getSwitchState() ? "OFF" : "ON";
        String newMetricState =  this.aSwitch.getSwitchState() ? "ON" : "OFF";
        MinervaMetricHelper.recordChangeMetric(
                this.outer.mContext,
                "po28gwd8",
                "cmoa/2/06330400",
                previousMetricsState,
                newMetricState,
                "displaySelectionType",
                "advanced_audio_enhancer_key",
                "displaySelectionCounter"
        );
    }

    @Override
    public void onUpdateFailed() {
        // No refresh on failure, so the switch keeps showing its last rendered state.
        Log.e(DialogueEnhancerSettingLayout.TAG, "dialogue enhancer setting update failed");
    }
}
