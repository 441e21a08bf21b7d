/*
 * Static helpers that read USB storage state. fetchStorageInfoForDiskId asks the sysapps volume
 * settings for a disk's free and total bytes and wraps them in a StorageInfo.
 * getConnectedUsbDevices asks the registration service for registered and connected devices and
 * keeps those that pass RegisteredUseCasePredicate with argument 1. It returns an empty list on a
 * null reply or a RemoteException.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.sdk.settings.usb.IUSBDeviceRegistrationService;
import com.amazon.storage.rro.RegisteredUseCasePredicate;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.math.NumberUtils;

public final class UsbDeviceRegistrationServiceHelper {
    public static final int RECORDING_USE_CASE_INDEX = 1;
    public static final String TAG = Utils.getSafeTag("UsbDeviceRegistrationServiceHelper");

    public static Optional fetchStorageInfoForDiskId(Context context, String diskId) {
        Object result;
        StorageVolumeSettings settings = FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(context);
        long freeSpace = settings.getFreeSpaceInBytes(diskId);
        long totalSpace = settings.getTotalSpaceInBytes(diskId);
        // Either count being zero yields an empty Optional; for example, free 0 with total
        // 64000000000 is treated as having no info.
        if(freeSpace != NumberUtils.LONG_ZERO.longValue() && totalSpace != NumberUtils.LONG_ZERO.longValue()) {
            StorageInfo info = StorageInfo.builder().freeSpaceInBytes(freeSpace).totalSpaceInBytes(totalSpace).build();
            StringBuilder message = new StringBuilder();
            message.append("Disk Storage Info: ").append(info);
            Log.d(TAG, message.toString());
            result = Optional.of(info);
        } else {
            result = Optional.empty();
        }

        return (Optional)result;
    }

    public static List getConnectedUsbDevices(IUSBDeviceRegistrationService usbRegistrationService) {
        try {
            // A null reply from the service becomes an empty list, so the stream below never sees
            // null.
            List deviceDetails = Optional.ofNullable((List) usbRegistrationService.getRegisteredAndConnectedUSBDevices()).orElse(Collections.emptyList());
            List result = (List) deviceDetails
                    .stream()
                    .filter(new RegisteredUseCasePredicate(1))
                    .collect(Collectors.toList());

            StringBuilder message = new StringBuilder();
            message.append("Found following Usb Devices: ").append(result);
            Log.d(TAG, message.toString());
            return result;
        } catch (RemoteException e) {
            String tag = TAG;
            Log.w(tag, "Encountered an error while fetching registered and connected devices:", e);
            // The failure is logged and reported as no devices, so callers cannot tell an error
            // from an empty port.
            return Collections.emptyList();
        }
    }

    /**
     * Lombok generates the builder used above, an all-arguments constructor, getters and the
     * toString that appears in the debug log.
     */
    @Builder
    @AllArgsConstructor
    @Getter
    @ToString
    public static final class StorageInfo {
        public final long freeSpaceInBytes;
        public final long totalSpaceInBytes;
    }
}
