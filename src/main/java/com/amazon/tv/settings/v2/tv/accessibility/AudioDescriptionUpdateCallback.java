/*
 * Handles the result of writing audio description as the OTA audio type. On success it marks audio
 * description on and spoken subtitles off in secure settings, resets the description volume, and
 * refreshes the owner's views. A failure is only logged.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.SLog;

public final class AudioDescriptionUpdateCallback implements SettingHandler.UpdateSettingCallback {
    public final OtaVideoDescriptionLayout owner;

    public void onUpdateSuccess() {
        owner.mSecureSettingsHelper.putInt(1, "com.amazon.tv.settings.accesibility.ota.channels.audio_description");
        owner.mSecureSettingsHelper.putInt(0, "accessibility_spoken_subtitles_enabled");
        // Start with the low video description volume
        owner.onSelectionItemClicked(101);
        owner.refreshViews();
    }

    public void onUpdateFailed() {
        SLog.e(OtaVideoDescriptionLayout.TAG, "ota audio type setting update failed.");
    }

    public AudioDescriptionUpdateCallback(OtaVideoDescriptionLayout owner) {
        this.owner = owner;
    }

}
