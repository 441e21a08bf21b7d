// Stand-in for com.amazon.android.devicemodelinfo.DeviceModelInfoManager (the "devicemodelinfo" system
// service, absent here): device model facts read from system properties and Settings.Secure.
package com.amazon.android.devicemodelinfo;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

public class DeviceModelInfoManager {
    /** Name of the system service (Context.getSystemService). */
    public static final String SERVICE_NAME = "devicemodelinfo";

    private final Context mContext;

    public DeviceModelInfoManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Version of a picture-quality table ("standard", "cf", "customer", ...); "" when absent. */
    public String getPictureQualityVersion(String table) {
        return SystemProperties.get("vendor.pq." + table + ".version", "");
    }

    /** The country the device was bought for (Settings.Secure "CountryOfPurchase"); null when unknown. */
    public String getCountryOfPurchase() {
        return Settings.Secure.getString(mContext.getContentResolver(), "CountryOfPurchase");
    }

    /** The OEM's serial number (ro.product.oem_serial); null when the device has none. */
    public String getOemSerialNumber() {
        String serial = SystemProperties.get("ro.product.oem_serial", "");
        return serial.isEmpty() ? null : serial;
    }
}
