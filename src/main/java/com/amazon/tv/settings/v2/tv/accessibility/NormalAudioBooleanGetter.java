/*
 * Tells whether the stored OTA audio type equals the mapped normal value; it drives the normal
 * switch and, when true, makes the selection group preselect normal ahead of every other type.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.OtaAudioTypeHandler;
import com.amazon.tv.settingslib.Layout;

public final class NormalAudioBooleanGetter extends Layout.BooleanGetter {
    public final OtaVideoDescriptionLayout owner;

    public boolean get() {
        String audioTypeSetting = owner.mAudioTypeSettingHandler.getSetting(owner.mContext);
        return audioTypeSetting.equals(
                OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(OtaAudioTypeHandler.AudioType.AUDIO_TYPE_NORMAL));
    }

    public NormalAudioBooleanGetter(final OtaVideoDescriptionLayout owner) {
        super();
        this.owner = owner;
    }
}
