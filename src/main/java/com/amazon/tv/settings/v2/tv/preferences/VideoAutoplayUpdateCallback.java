/*
 * Reports the result of an asynchronous video-autoplay write started by
 * FeaturedContentPreference.onSwitchClicked. On success it refreshes the preference's video
 * BooleanGetter so the switch re-reads the stored Integer, then records a change metric. On
 * failure it only logs. It holds the preference for its context and getter, and the clicked switch
 * for its state and metric name.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class VideoAutoplayUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final FeaturedContentPreference featuredContentPreference;
    public final Layout.Switch aSwitch;

    public VideoAutoplayUpdateCallback(final FeaturedContentPreference featuredContentPreference, final Layout.Switch aSwitch) {
        this.featuredContentPreference = featuredContentPreference;
        this.aSwitch = aSwitch;
    }

    @Override
    public final void onUpdateSuccess() {
        Log.i(FeaturedContentPreference.TAG, "updated video autoplay setting, refresh view");
        FeaturedContentPreference featuredContentPreference = this.featuredContentPreference;
        featuredContentPreference.mVideoAutoplayBooleanGetter.refreshView();
        // The two value strings are always opposites, and the second follows the switch state as
        // read after refreshView, e.g. a switch now off gives "ON" then "OFF".
        MinervaMetricHelper.recordChangeMetric(featuredContentPreference.mContext, "5f68roj5", "hc70/2/02330400", this.aSwitch.getSwitchState() ? "OFF" : "ON", this.aSwitch.getSwitchState() ? "ON" : "OFF", "prefSelectionType", this.aSwitch.mMetricName, "prefSelectionCounter");
    }

    @Override
    public final void onUpdateFailed() {
        Log.i(FeaturedContentPreference.TAG, "video autoplay setting update failed");
    }
}
