/*
 * Dialog click listener that holds a previously connected device and passes it, with the activity,
 * to _access$4100 on any button click.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class ControllersAndBluetoothActivity$36 implements DialogInterface.OnClickListener {
    public final ControllersAndBluetoothActivity this$0;
    public final IDevice val$prevConnectedDevice;

    public ControllersAndBluetoothActivity$36(ControllersAndBluetoothActivity controllersAndBluetoothActivity, IDevice iDevice) {
        this.this$0 = controllersAndBluetoothActivity;
        this.val$prevConnectedDevice = iDevice;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // This is the same call $33 makes, but the device comes from val$prevConnectedDevice.
        ControllersAndBluetoothActivity._access$4100(this.this$0, this.val$prevConnectedDevice);
    }
}
