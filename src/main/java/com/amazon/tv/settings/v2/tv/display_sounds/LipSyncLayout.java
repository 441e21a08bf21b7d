/*
 * Holds the context and device info used to build the lip sync action, along with one shared
 * intent and the getter that reads them.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.content.Intent;

import com.amazon.tv.config.DeviceInfo;

/** Lip Sync Sub Layout */
public final class LipSyncLayout {

    public static final Intent LIP_SYNC_INTENT = new Intent(
            "com.amazon.device.settings.action.AVLS_TUNING_ACTION");
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    /**
     * Initialized before the constructor body assigns mContext; this works because the getter
     * reads mContext only when get() runs.
     */
    public final LipSyncLayoutGetter mLayoutGetter = new LipSyncLayoutGetter(this);

    public LipSyncLayout(final Context context, final DeviceInfo deviceInfo) {
        mContext = context;
        mDeviceInfo = deviceInfo;
    }
}
