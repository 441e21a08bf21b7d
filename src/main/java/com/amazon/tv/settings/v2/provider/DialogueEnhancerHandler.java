/*
 * Holds the context and the Boolean setting handler that AudioSettingsProvider uses to read and
 * write the dialogue enhancer setting. The handler comes from SettingHandlerFactory.getInstance()
 * keyed by SettingKey.DIALOGUE_ENHANCER, and the class adds no logic of its own.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Helper class to get and set values for the audio setting: Dialogue Enhancer.
 */
public final class DialogueEnhancerHandler {
    static {
        Utils.getSafeTag("DialogueEnhancerHandler");
    }

    public final Context mContext;
    public final SettingHandler<Boolean> mSettingHandler;

    public DialogueEnhancerHandler(@NonNull final Context context) {
        mContext = context;
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.DIALOGUE_ENHANCER);
    }
}
