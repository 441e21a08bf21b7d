/*
 * Owns the boolean Dialogue Enhancer setting handler and creates the layout getter, boolean getter
 * and details provider that read this instance. changeSetting writes the inverted switch state
 * asynchronously, and its callback refreshes the row and records a metric.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

public final class DialogueEnhancerSettingLayout {
    public static final String TAG =
            Utils.getSafeTag(DialogueEnhancerSettingLayout.class.getSimpleName());

    public final Context mContext;
    public final SettingHandler<Boolean> mSettingHandler;

    /**
     * Initializers run before the constructor body, so these objects hold this while mContext and
     * mSettingHandler are still unset; they read them only when called.
     */
    public final DialogueEnhancerLayoutGetter mLayoutGetter = new DialogueEnhancerLayoutGetter(this);
    public final int mLayoutNodeId;
    public final DialogueEnhancerBooleanGetter mDialogueEnhancerBooleanGetter = new DialogueEnhancerBooleanGetter(this);
    public final DialogueEnhancerDetailsProvider mDialogueEnhancerDetailsProvider = new DialogueEnhancerDetailsProvider(this);

    public DialogueEnhancerSettingLayout(Context context) {
        mContext = context;
        mLayoutNodeId = 602;
        mSettingHandler = SettingHandlerFactory
                .getInstance()
                .getHandler(SettingKey.DIALOGUE_ENHANCER);
    }

    /** Writes the opposite of the switch's current state; the callback refreshes the row. */
    public final void changeSetting(final Layout.Switch aSwitch, final UpdateMode updateMode) {
        // Example: a switch showing on writes false; the switch is handed to the callback so it
        // can report the change.
        mSettingHandler.updateSettingAsync(mContext, !aSwitch.getSwitchState(), updateMode,
                new DialogueEnhancerUpdateCallback(this, aSwitch));
    }
}
