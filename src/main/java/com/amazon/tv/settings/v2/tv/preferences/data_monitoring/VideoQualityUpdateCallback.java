/*
 * Handles the result of a video quality update. A failure is only logged. A success logs and asks
 * the layout getter to refresh its view, and each get() reads the stored quality again when
 * choosing the initial selection.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;

public final class VideoQualityUpdateCallback implements SettingHandler.UpdateSettingCallback {

    public final VideoQualitySettingLayout settingLayout;

    public VideoQualityUpdateCallback(final VideoQualitySettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public final void onUpdateFailed() {
        Log.e(VideoQualitySettingLayout.TAG, "video quality setting update failed");
    }

    @Override
    public final void onUpdateSuccess() {
        Log.i(VideoQualitySettingLayout.TAG, "updated video quality setting, refresh view");
        settingLayout.mLayoutGetter.refreshView();
    }
}
