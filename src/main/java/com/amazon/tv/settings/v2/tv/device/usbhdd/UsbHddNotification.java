/*
 * Holds only the Context it was given; no other behaviour is defined for it.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.content.Context;

import com.amazon.tv.settings.v2.util.Utils;

public final class UsbHddNotification {
    private static final String TAG = Utils.getSafeTag("UsbHddNotification");

    public final Context mContext;

    public UsbHddNotification(final Context context) {
        this.mContext = context;
    }
}
