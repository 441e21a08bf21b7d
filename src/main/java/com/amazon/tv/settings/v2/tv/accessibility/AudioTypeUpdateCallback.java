/*
 * Handles the result of an audio type write made from the selection group: success refreshes the
 * owner's views so they reread the stored type, and failure is only logged.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.SLog;

public final class AudioTypeUpdateCallback
        implements SettingHandler.UpdateSettingCallback {
    public final OtaVideoDescriptionLayout owner;

    public void onUpdateSuccess() {
        owner.refreshViews();
    }

    public void onUpdateFailed() {
        SLog.e(OtaVideoDescriptionLayout.TAG, "Audio type setting update failed.");
    }

    public AudioTypeUpdateCallback(OtaVideoDescriptionLayout owner) {
        this.owner = owner;
    }
}
