/*
 * Holds a fixed content provider URI for device information and the application context taken from
 * an AppContext; it has no query logic of its own.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.net.Uri;

public final class DeviceInfoProvider {
    public static final Uri DEVICE_INFO_URI;
    public final Context context;
    
    static {
        DEVICE_INFO_URI = Uri.parse("content://com.amazon.appmanager.preload.device_info.provider");
    }
    
    public DeviceInfoProvider(final AppContext appContext) {
        this.context = appContext.getApplicationContext();
    }
}
