/*
 * Reports the USB HDD entry as enabled exactly when the static recording flag on
 * UsbHddSettingLayout is false.
 */
package com.amazon.tv.settings.v2.tv.device;

import com.amazon.tv.settingslib.Layout;

public final class UsbHddEnabledGetter extends Layout.BooleanGetter {
    public UsbHddEnabledGetter() {
    }

    @Override
    public final boolean get() {
        boolean accessAllowed = !UsbHddSettingLayout.mIsRecording;
        return accessAllowed;
    }
}
