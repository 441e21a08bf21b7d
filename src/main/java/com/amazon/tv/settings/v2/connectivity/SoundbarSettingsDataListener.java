/*
 * Forwards fetched soundbar settings data to a SoundbarActivity held as a plain Object, on
 * whichever thread the settings manager calls back.
 */
package com.amazon.tv.settings.v2.connectivity;

import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarActivity;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarSettingsManager;

import java.util.LinkedHashMap;

public final class SoundbarSettingsDataListener implements SoundbarSettingsManager.SettingDataQueryCallBack {
    public final Object value;

    public SoundbarSettingsDataListener(Object value) {
        this.value = value;
    }

    @Override
    public final void onSettingsDataFetched(LinkedHashMap linkedHashMap) {
        // The cast throws ClassCastException unless the held value is a SoundbarActivity.
        SoundbarActivity soundbarActivity = (SoundbarActivity) this.value;
        String tag = SoundbarActivity.TAG;
        soundbarActivity.onSettingsDataFetched(linkedHashMap);
    }
}
