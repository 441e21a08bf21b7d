/*
 * BooleanSupplier that reports the activity's mIsConfirmingUnpair flag, reached through the outer
 * $19 instance it holds.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import java.util.function.BooleanSupplier;

public final class ControllersAndBluetoothActivity$19$$ExternalSyntheticLambda0 implements BooleanSupplier {
    public final ControllersAndBluetoothActivity$19 f$0;

    public ControllersAndBluetoothActivity$19$$ExternalSyntheticLambda0(
            ControllersAndBluetoothActivity$19 outer) {
        this.f$0 = outer;
    }

    public final boolean getAsBoolean() {
        // Every call reads the live field, so the result changes whenever the activity updates the
        // flag.
        return this.f$0.this$0.mIsConfirmingUnpair;
    }
}
