/*
 * Ties together the context, a fixed layout node id and the LED manager used by its layout getter
 * and switch-state getter.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.android.service.ledmanager.FireTvLedManager;
import com.amazon.tv.settings.v2.util.Utils;

public final class PowerLedSettingLayout {
    public static final String TAG = Utils.getSafeTag("PowerLedSettingLayout");

    public final Context mContext;
    public final int mLayoutNodeId;
    public final FireTvLedManager mFireTvLedManager;
    /**
     * Both getters receive this before the constructor body runs, so they may only read mContext
     * or mFireTvLedManager later, inside their get() methods.
     */
    public final PowerLedSettingLayoutGetter mLayoutGetter = new PowerLedSettingLayoutGetter(this);

    public final PowerLedSettingBooleanGetter mPowerLedSettingBooleanGetter = new PowerLedSettingBooleanGetter(this);

    public PowerLedSettingLayout(Context context, FireTvLedManager fireTvLedManager) {
        mContext = context;
        mLayoutNodeId = 19;
        mFireTvLedManager = fireTvLedManager;
    }
}
