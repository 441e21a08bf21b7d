/*
 * Holds the context, device info and connectivity manager for the hearing aid settings entry, and
 * exposes the getter that builds it.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.util.Utils;

public final class HearingAidLayout {
    public static final String TAG = Utils.getSafeTag("HearingAidLayout");
    public final Context mContext;
    public IConnectivityManager mConnectivityManager;
    public final DeviceInfo mDeviceInfo;

    /**
     * Field initializers run before the constructor body, so the getter gets this while mContext
     * is still null; that works only because the getter reads mContext later, in get.
     */
    public final HearingAidLayoutGetter mLayoutGetter = new HearingAidLayoutGetter(this);

    public HearingAidLayout(final Context context, final DeviceInfo deviceInfo,
                           final IConnectivityManager connectivityManager) {
        mContext = context;
        mDeviceInfo = deviceInfo;
        mConnectivityManager = connectivityManager;
    }
}
