package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.provider.Settings;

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

    /**
     * A value about the device (e.g. "DeviceType", "DSN"), as the device's provisioning sets it in
     * Settings.Global under "map.device_data.&lt;key&gt;"; throws when the device has none.
     */
    public String getValue(String key) throws DeviceDataStoreException {
        String value = Settings.Global.getString(mContext.getContentResolver(), "map.device_data." + key);
        if (value == null) {
            throw new DeviceDataStoreException("No device data for key " + key);
        }
        return value;
    }
}
