package com.amazon.storage.rro;

import com.amazon.sdk.settings.usb.USBDeviceDetails;
import com.amazon.sdk.settings.usb.UseCaseStatusDetails;
import com.amazon.tv.settings.v2.tv.usb.NotRegisteredUseCaseMapper;

import java.util.function.Predicate;

/**
 * Shrinker-merged helper of this app: keeps the USB devices registered for one use case (the
 * index given, e.g. 1 for recording); a device without that use case is dropped.
 */
public final class RegisteredUseCasePredicate implements Predicate<USBDeviceDetails> {
    public final int useCase;

    public RegisteredUseCasePredicate(int useCase) {
        this.useCase = useCase;
    }

    @Override
    public final boolean test(USBDeviceDetails details) {
        UseCaseStatusDetails status = details.usbUseCasesInfo == null ? null : details.usbUseCasesInfo.get(useCase);
        return status != null && !new NotRegisteredUseCaseMapper().apply(status);
    }
}
