/*
 * Maps a USBDeviceDetails to the storage info of its disk, for use wherever a Function is
 * expected, such as a stream or Optional map call.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;

import com.amazon.sdk.settings.usb.USBDeviceDetails;

import java.util.function.Function;

public final class DiskStorageInfoMapper implements Function {
    public final Context context;
    public final UsbDeviceRegistrationServiceHelper helper;

    public DiskStorageInfoMapper(UsbDeviceRegistrationServiceHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public final Object apply(Object o) {
        USBDeviceDetails details = (USBDeviceDetails)o;
        Context context = this.context;
        String diskId = details.diskId;
        // Returns an Optional that is empty when the disk reports zero free bytes or zero total
        // bytes.
        return UsbDeviceRegistrationServiceHelper.fetchStorageInfoForDiskId(context, diskId);
    }
}
