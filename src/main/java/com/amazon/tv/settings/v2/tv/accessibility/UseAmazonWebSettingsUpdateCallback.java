/*
 * Update callback for the web-settings caption switch. On success it rebuilds the caption layout
 * of the given ClosedCaptions through refreshView; on failure it only logs an error.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.SLog;

public final class UseAmazonWebSettingsUpdateCallback implements SettingHandler.UpdateSettingCallback{

    private final ClosedCaptions captions;

    public UseAmazonWebSettingsUpdateCallback(final ClosedCaptions captions) {
        this.captions = captions;
    }

    @Override
    public void onUpdateFailed() {
        SLog.e(ClosedCaptions.TAG, "Failed to update use amazon web settings for AIV captions.");


    }

    @Override
    public void onUpdateSuccess() {
        captions.mClosedCaptionsLayoutGetter.refreshView();
    }
}
