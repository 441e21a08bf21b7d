package com.amazon.tv.settings.v2.provider;

import com.amazon.sdk.settings.usb.USBDeviceDetails;

import java.util.function.Predicate;

/**
 * Keeps the USB devices that carry a disk, so their storage
 * can be looked up (the storage details pane filters connected devices with it).
 */
public final class UsbDeviceWithDiskPredicate implements Predicate<USBDeviceDetails> {
    public final int variant;

    public UsbDeviceWithDiskPredicate(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean test(USBDeviceDetails details) {
        return details != null && details.diskId != null && !details.diskId.isEmpty();
    }
}
