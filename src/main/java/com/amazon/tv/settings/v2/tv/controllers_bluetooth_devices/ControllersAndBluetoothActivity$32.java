/*
 * Dialog click listener that hands a stop-and-disconnect task for the stored device to the
 * activity's mExecutorService, so onClick returns without waiting for that work.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.connectivity.IDevice;

import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.ClassUtils$$ExternalSyntheticLambda1;

public final class ControllersAndBluetoothActivity$32 implements DialogInterface.OnClickListener {
    public final ControllersAndBluetoothActivity this$0;
    public final IDevice val$device;

    public ControllersAndBluetoothActivity$32(ControllersAndBluetoothActivity controllersAndBluetoothActivity, IDevice iDevice) {
        this.this$0 = controllersAndBluetoothActivity;
        this.val$device = iDevice;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // exceptionally attaches a handler for failures that escape the task. The task already
        // catches Exception itself, so only Throwables that are not Exceptions can reach this
        // handler.
        CompletableFuture.runAsync(new ControllersAndBluetoothActivity$32$$ExternalSyntheticLambda0(this, this.val$device), this.this$0.mExecutorService).exceptionally(new ClassUtils$$ExternalSyntheticLambda1(1));
    }
}
