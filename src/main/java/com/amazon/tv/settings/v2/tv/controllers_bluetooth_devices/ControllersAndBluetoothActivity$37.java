/*
 * Dialog cancel listener that passes the activity and its stored previously connected device to
 * _access$4100 when the dialog is cancelled, matching what $36 does on a click.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class ControllersAndBluetoothActivity$37 implements DialogInterface.OnCancelListener {
    public final ControllersAndBluetoothActivity this$0;
    public final IDevice val$prevConnectedDevice;

    public ControllersAndBluetoothActivity$37(ControllersAndBluetoothActivity controllersAndBluetoothActivity, IDevice iDevice) {
        this.this$0 = controllersAndBluetoothActivity;
        this.val$prevConnectedDevice = iDevice;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // No button index is received; cancellation alone triggers the call.
        ControllersAndBluetoothActivity._access$4100(this.this$0, this.val$prevConnectedDevice);
    }
}
