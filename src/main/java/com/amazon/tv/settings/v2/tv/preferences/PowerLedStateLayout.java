/*
 * Ties together the context, a fixed layout node id, device info and a property-backed
 * switch-state getter used by its layout getter.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.util.Utils;

public final class PowerLedStateLayout {

    public static final String TAG = Utils.getSafeTag("PowerLedStateLayout");
    public final Context mContext;
    public final int mLayoutNodeId;
    public final DeviceInfo mDeviceInfo;
    /**
     * The layout getter gets this before the constructor body assigns mContext, so it must only
     * read the context inside get().
     */
    public final PowerLedStateLayoutGetter mLayoutGetter = new PowerLedStateLayoutGetter(this);
    public final PowerLedStateBooleanGetter mPowerLedStateBooleanGetter = new PowerLedStateBooleanGetter();
    public ISettingsCoreService mSettingsCoreService;

    public PowerLedStateLayout(Context context, DeviceInfo deviceInfo) {
        mContext = context;
        mLayoutNodeId = 20;
        mDeviceInfo = deviceInfo;
    }
}
