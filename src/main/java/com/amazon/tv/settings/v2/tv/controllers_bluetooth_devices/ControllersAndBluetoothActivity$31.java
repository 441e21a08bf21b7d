/*
 * Dialog click listener that calls autoJoinAuracast on the activity's mAuracastHelper for the
 * stored device, passing true. It then rebuilds the paired-devices layout; the dialog and the
 * button index are ignored.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class ControllersAndBluetoothActivity$31 implements DialogInterface.OnClickListener {
    public final ControllersAndBluetoothActivity this$0;
    public final IDevice val$device;

    public ControllersAndBluetoothActivity$31(ControllersAndBluetoothActivity controllersAndBluetoothActivity, IDevice iDevice) {
        this.this$0 = controllersAndBluetoothActivity;
        this.val$device = iDevice;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.mAuracastHelper.autoJoinAuracast(this.val$device, true);
        // This runs only after autoJoinAuracast returns, on the same thread as the click.
        this.this$0.refreshPairedDevicesLayout();
    }
}
