/*
 * Tells whether the stored OTA audio type equals the mapped audio description value; the owner
 * uses it for the switch state, to pick the initial selection, and to decide whether the volume
 * header is shown.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.OtaAudioTypeHandler;
import com.amazon.tv.settingslib.Layout;

public final class AudioDescriptionBooleanGetter extends Layout.BooleanGetter {
    public final OtaVideoDescriptionLayout owner;

    public boolean get() {
        String audioTypeSetting =
                owner.mAudioTypeSettingHandler.getSetting(owner.mContext);
        return audioTypeSetting.equals(
                OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(OtaAudioTypeHandler.AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION));
    }

    public AudioDescriptionBooleanGetter(final OtaVideoDescriptionLayout owner) {
        super();
        this.owner = owner;
    }
}
