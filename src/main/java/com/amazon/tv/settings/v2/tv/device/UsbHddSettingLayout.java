/*
 * Holds the context, device info and status-details provider for the USB HDD settings entry, and
 * creates one enabled-state getter and one layout getter bound to this object. The layout getter
 * only keeps the reference at creation and reads these fields later, when get() is called.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settingslib.Layout;

public final class UsbHddSettingLayout {
    public static final Intent USB_HDD_SETTING_INTENT = new Intent().setComponent(new ComponentName("com.amazon.tv.settings.v2", "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddSettingActivity"));
    /**
     * Static, so every instance shares it. UsbHddEnabledGetter returns its negation, so setting it
     * to true disables the entry the next time the state is read.
     */
    public static boolean mIsRecording;
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final UsbHddEnabledGetter mIsUsbHddSettingEnabledBooleanGetter = new UsbHddEnabledGetter();
    public final UsbHddLayoutGetter mLayoutGetter = new UsbHddLayoutGetter(this);
    public final Layout.DetailsProvider mUsbHddStatusDetailsProvider;

    public UsbHddSettingLayout(Context context, DeviceInfo deviceInfo, Layout.DetailsProvider usbHddStatusDetailsProvider) {
        this.mContext = context;
        this.mDeviceInfo = deviceInfo;
        this.mUsbHddStatusDetailsProvider = usbHddStatusDetailsProvider;
    }
}
