package com.amazon.storage.rro;

import com.amazon.sdk.settings.usb.USBDeviceDetails;
import com.amazon.sdk.settings.usb.UseCaseStatusDetails;

import java.util.function.Predicate;

/**
 * Shrinker-merged helper of this app: keeps the USB device that is registered for recordings and
 * set as the drive in use (the storage details pane looks for the active recording drive with it).
 */
public final class RecordingDriveInUsePredicate implements Predicate<USBDeviceDetails> {
    /** Use case index of recordings (as UsbDeviceRegistrationServiceHelper.RECORDING_USE_CASE_INDEX). */
    private static final int RECORDING_USE_CASE_INDEX = 1;
    public final int variant;

    public RecordingDriveInUsePredicate(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean test(USBDeviceDetails details) {
        UseCaseStatusDetails status = details.usbUseCasesInfo == null ? null
                : details.usbUseCasesInfo.get(RECORDING_USE_CASE_INDEX);
        return status != null && status.isRegistered && status.isSetForUsage;
    }
}
