package com.amazon.storage.rro;

import com.amazon.sdk.settings.usb.USBDeviceDetails;
import com.amazon.sdk.settings.usb.UseCaseStatusDetails;
import com.amazon.tv.settings.v2.tv.usb.NotRegisteredUseCaseMapper;

import java.util.function.Predicate;

/**
 * Shrinker-merged helper of this app: keeps the USB devices registered for one use case (the
 * index given, e.g. 1 for recording); a device without that use case is dropped.
 */
public final class RROInstaller$$ExternalSyntheticLambda8 implements Predicate<USBDeviceDetails> {
    public final int f$0;

    public RROInstaller$$ExternalSyntheticLambda8(int useCase) {
        this.f$0 = useCase;
    }

    @Override
    public final boolean test(USBDeviceDetails details) {
        UseCaseStatusDetails status = details.usbUseCasesInfo == null ? null : details.usbUseCasesInfo.get(f$0);
        return status != null && !new NotRegisteredUseCaseMapper().apply(status);
    }
}
