/*
 * Holds the context and device info for the store settings entry, plus the getter that builds it.
 * The getter reads mContext through its back reference.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;

/**
 * Generates store settings tree under device.
 */
public final class StoreSettingLayout {
    /**
     * The getter is created before mContext is set, which works because its constructor only
     * stores the reference.
     */
    public final StoreSettingLayoutGetter mLayoutGetter =
            new StoreSettingLayoutGetter(this);
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;

    public StoreSettingLayout(final Context context,
                              final DeviceInfo deviceInfo) {
        mContext = context;
        mDeviceInfo = deviceInfo;
    }
}
