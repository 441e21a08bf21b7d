/*
 * Dialog cancel listener that passes the activity and the stored device to _access$4100, the same
 * call $33 makes on a button click.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class ControllersAndBluetoothActivity$34 implements DialogInterface.OnCancelListener {
    public final ControllersAndBluetoothActivity this$0;
    public final IDevice val$device;

    public ControllersAndBluetoothActivity$34(ControllersAndBluetoothActivity controllersAndBluetoothActivity, IDevice iDevice) {
        this.this$0 = controllersAndBluetoothActivity;
        this.val$device = iDevice;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // The DialogInterface argument is not used; only the device captured at construction
        // matters.
        ControllersAndBluetoothActivity._access$4100(this.this$0, this.val$device);
    }
}
