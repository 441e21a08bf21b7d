/*
 * Handles a successful switch back to normal audio. It clears both the audio description and
 * spoken subtitles flags in secure settings before refreshing the owner's views, so both flags
 * read off. Failures are only logged.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.SLog;

public final class NormalAudioUpdateCallback
        implements SettingHandler.UpdateSettingCallback {
    public final OtaVideoDescriptionLayout owner;

    public void onUpdateSuccess() {
        owner.mSecureSettingsHelper.putInt(0, "com.amazon.tv.settings.accesibility.ota.channels.audio_description");
        owner.mSecureSettingsHelper.putInt(0, "accessibility_spoken_subtitles_enabled");
        owner.refreshViews();
    }

    public void onUpdateFailed() {
        SLog.e(OtaVideoDescriptionLayout.TAG, "normal audio type setting update failed.");
    }

    public NormalAudioUpdateCallback(OtaVideoDescriptionLayout owner) {
        this.owner = owner;
    }
}
