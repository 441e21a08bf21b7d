/*
 * A Runnable that writes one caption text background color value into the profile settings table
 * under the CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR key name, queued on the shared settings
 * executor.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;

/**
 * It is used to update the profile settings table with the text background color value.
 */
public final class ProfileInsertTask implements Runnable {

    /**
     * Stored as given; the handler passes null as the "setting_value_null" sentinel.
     */
    public final String value;

    public ProfileInsertTask(final String value) {
        this.value = value;
    }

    @Override
    public final void run() {
        ProfileSettingHelper.insertProfileSetting(
            SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR.name(),  /* key */
            value /* value */
        );
    }
}
