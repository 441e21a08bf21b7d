/*
 * Reports the result of an asynchronous audio-autoplay write started by
 * FeaturedContentPreference.onSwitchClicked. On success it refreshes the preference's audio
 * BooleanGetter so the switch re-reads the stored value, then records a change metric. On failure
 * it only logs. It keeps the preference and the clicked switch so both steps can reach the
 * application context and the switch's metric name.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class AudioAutoplayUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final FeaturedContentPreference featuredContentPreference;
    public final Layout.Switch aSwitch;

    public AudioAutoplayUpdateCallback(final FeaturedContentPreference featuredContentPreference, final Layout.Switch aSwitch) {
        this.featuredContentPreference = featuredContentPreference;
        this.aSwitch = aSwitch;
    }

    @Override
    public final void onUpdateSuccess() {
        Log.i(FeaturedContentPreference.TAG, "updated audio autoplay setting, refresh view");
        FeaturedContentPreference featuredContentPreference = this.featuredContentPreference;
        featuredContentPreference.mAudioAutoplayooleanGetter.refreshView();
        // The two value strings are always opposites, and the second matches the switch state as
        // read after refreshView. With the switch on they are "OFF" then "ON".
        MinervaMetricHelper.recordChangeMetric(featuredContentPreference.mContext, "5f68roj5", "hc70/2/02330400", this.aSwitch.getSwitchState() ? "OFF" : "ON", this.aSwitch.getSwitchState() ? "ON" : "OFF", "prefSelectionType", this.aSwitch.mMetricName, "prefSelectionCounter");
    }

    @Override
    public final void onUpdateFailed() {
        Log.i(FeaturedContentPreference.TAG, "audio autoplay setting update failed");
    }
}
