/*
 * Supplies a one-entry settings layout that opens the sink capabilities screen through a shared
 * action intent.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.util.Utils;

import javax.annotation.Nonnull;

public final class AudioAndVideoDiagnosticsSettingLayout {
    public static final Intent INTENT_SINK_CAPABILITIES;
    /**
     * This getter is created before the constructor body sets mContext, which works because it
     * reads mContext only when get() is called.
     */
    public final DiagnosticsActionLayoutGetter mLayoutGetter = new DiagnosticsActionLayoutGetter(this);
    public final Context mContext;

    static {
        Utils.getSafeTag("AudioAndVideoDiagnosticsSettingLayout");
        INTENT_SINK_CAPABILITIES = new Intent("com.amazon.device.settings.action.SINK_CAPABILITIES");
    }

    public AudioAndVideoDiagnosticsSettingLayout(@Nonnull Context context) {
        this.mContext = context;
    }
}
