package com.amazon.tv.settings.v2.provider;

import com.amazon.sdk.settings.usb.USBDeviceDetails;

import java.util.function.Predicate;

/**
 * Shrinker-merged helper of this app: keeps the USB devices that carry a disk, so their storage
 * can be looked up (the storage details pane filters connected devices with it).
 */
public final class AccessibilityProvider$$ExternalSyntheticLambda1 implements Predicate<USBDeviceDetails> {
    public final int f$0;

    public AccessibilityProvider$$ExternalSyntheticLambda1(int variant) {
        this.f$0 = variant;
    }

    @Override
    public final boolean test(USBDeviceDetails details) {
        return details != null && details.diskId != null && !details.diskId.isEmpty();
    }
}
