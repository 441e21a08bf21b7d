/*
 * Obtains the Boolean setting handler for the volume leveler from the shared handler factory and
 * keeps it with the context; the cast to SettingHandler<Boolean> is unchecked.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

public final class VolumeLevelerHandler {
    private static final String TAG = Utils.getSafeTag("VolumeLevelerHandler");

    public final Context mContext;
    public final SettingHandler<Boolean> mSettingHandler;

    public VolumeLevelerHandler(final Context context) {
        mContext = context;
        mSettingHandler = (SettingHandler<Boolean>) SettingHandlerFactory
                .getInstance().getHandler(SettingKey.VOLUME_LEVELER);
    }
}
