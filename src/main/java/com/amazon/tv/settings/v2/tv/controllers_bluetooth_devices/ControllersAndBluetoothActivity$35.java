/*
 * Dialog click listener that calls startAuracast on the activity's mAuracastHelper. It captures
 * only the activity and ignores which button was pressed.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.DialogInterface;

public final class ControllersAndBluetoothActivity$35 implements DialogInterface.OnClickListener {
    public final ControllersAndBluetoothActivity this$0;

    public ControllersAndBluetoothActivity$35(ControllersAndBluetoothActivity controllersAndBluetoothActivity) {
        this.this$0 = controllersAndBluetoothActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.mAuracastHelper.startAuracast();
    }
}
