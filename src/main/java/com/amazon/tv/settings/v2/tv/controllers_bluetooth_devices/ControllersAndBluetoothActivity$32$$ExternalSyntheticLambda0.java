/*
 * Runnable that calls stopCurrentAuracastAndDisconnect on the activity's mAuracastHelper for one
 * device. Any Exception is caught and logged with the device address.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.util.Log;

import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class ControllersAndBluetoothActivity$32$$ExternalSyntheticLambda0 implements Runnable {
    public final ControllersAndBluetoothActivity$32 f$0;
    public final IDevice f$1;

    public ControllersAndBluetoothActivity$32$$ExternalSyntheticLambda0(ControllersAndBluetoothActivity$32 listener, IDevice iDevice) {
        this.f$0 = listener;
        this.f$1 = iDevice;
    }

    public final void run() {
        IDevice device = this.f$1;
        ControllersAndBluetoothActivity$32 listener = this.f$0;
        try {
            listener.this$0.mAuracastHelper.stopCurrentAuracastAndDisconnect(device);
        } catch (Exception e) {
            // getAddress is called only on this failure path, and the log keeps the caught
            // exception as its throwable.
            Log.e(ControllersAndBluetoothActivity.TAG, "Error stopping Auracast: " + device.getAddress(), e);
        }
    }
}
