/*
 * Runnable that asks the activity's mAuracastHelper to remove a source, using the string and int
 * given at construction. Any Exception from that call is caught and logged with the string, so a
 * failure never escapes run().
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.util.Log;

public final class ControllersAndBluetoothActivity$$ExternalSyntheticLambda0 implements Runnable {
    public final ControllersAndBluetoothActivity f$0;
    public final String f$1;
    public final int f$2;

    public ControllersAndBluetoothActivity$$ExternalSyntheticLambda0(
            ControllersAndBluetoothActivity controllersAndBluetoothActivity, String str, int i) {
        this.f$0 = controllersAndBluetoothActivity;
        this.f$1 = str;
        this.f$2 = i;
    }

    public final void run() {
        ControllersAndBluetoothActivity controllersAndBluetoothActivity = this.f$0;
        String str = this.f$1;
        int i = this.f$2;
        String str2 = ControllersAndBluetoothActivity.TAG;
        try {
            // The arguments go in the order (int, string), the reverse of the constructor's
            // (string, int).
            controllersAndBluetoothActivity.mAuracastHelper.removeSource(i, str);
        } catch (Exception e) {
            Log.e(ControllersAndBluetoothActivity.TAG, "Error removing Auracast source for device: " + str, e);
        }
    }
}
