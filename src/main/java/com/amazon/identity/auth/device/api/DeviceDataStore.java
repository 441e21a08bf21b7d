package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Values about the device itself (not about an account).
 */
public class DeviceDataStore {
    private static DeviceDataStore sInstance;

    private final Context mContext;

    private DeviceDataStore(Context context) {
        mContext = context;
    }

    public static synchronized DeviceDataStore getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DeviceDataStore(appContext);
        }
        return sInstance;
    }
}
