/*
 * Holds the context, device info and a fixed node id for the broadcast download switch. It also
 * owns the layout getter and the boolean getter, both of which read this object lazily.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.Utils;

public final class BroadcastDownloadSettingLayout {
    public static final String TAG =
            Utils.getSafeTag("BroadcastDownloadSettingLayout");

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;

    public final int mLayoutNodeId;

    public BroadcastDownloadSettingLayout(
            final Context context,
            final DeviceInfo deviceInfo) {
        this.mContext = context;
        this.mDeviceInfo = deviceInfo;
        // Every instance uses the same node id. The layout getter passes it to the switch builder.
        this.mLayoutNodeId = 109;
    }

    /**
     * Java runs field initializers before the constructor body, so both getters are created while
     * mContext is still unset. This works only because they store the reference and read mContext
     * later, inside get().
     */
    public final BroadcastDownloadSettingLayoutGetter mLayoutGetter =
            new BroadcastDownloadSettingLayoutGetter(this);

    public final BroadcastDownloadSettingBooleanGetter mBroadcastDownloadSettingBooleanGetter =
            new BroadcastDownloadSettingBooleanGetter(this);
}
