/*
 * Starts FindMyOOBETriggerService when a Bluetooth bond-state broadcast reports BOND_BONDED. It
 * does so only if setup is not both incomplete and on a non-smart-TV device, and only if the
 * shared SettingsApplication.mIsBtSettingsActive flag is clear. It forwards the broadcast's extras
 * to the service and then sets that flag, so later bond events are dropped until the flag is
 * cleared.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.findmy;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;

public class FindMyOOBETriggerReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("FindMyOOBETriggerReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(TAG, "received bond state update");
        // If the extra is absent, the default of -1 never equals BOND_BONDED, so such an intent
        // exits below.
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        if (BluetoothDevice.BOND_BONDED != bondState) {
            Log.i(TAG, "Not a pairing event. Exiting");
            return;
        }

        // The intro screens are skipped only when setup is still running and the device is not a
        // smart TV; either condition alone lets the flow continue.
        final boolean isOobeActive = !Utils.isOobeComplete(context);
        final boolean isSmp = !Utils.isSmartTv(context);
        Log.i(TAG, "Is oobe active: " + isOobeActive + " , Is smp: " + isSmp);
        if (isOobeActive && isSmp) {
            Log.i(TAG, "Skipping Find My intro screens.");
            return;
        }

        if (SettingsApplication.mIsBtSettingsActive) {
            Log.i(TAG, "Bluetooth classic settings UI is active. Exiting");
            return;
        }

        Bundle extras = new Bundle(intent.getExtras());
        Log.i(TAG, "Starting Find My intro screens trigger service");
        Intent serviceIntent = new Intent(context, FindMyOOBETriggerService.class).putExtras(extras);
        context.startService(serviceIntent);
        // With the flag now set, any further bond broadcast returns at the check above.
        // FindMyOOBETriggerService clears the flag after it finds the bonded device.
        SettingsApplication.mIsBtSettingsActive = true;
    }
}
