/*
 * Asks a controller content provider to wipe each Bluetooth device bonded to this adapter, with
 * one delete call per device. The method returns early without sending anything when there is no
 * adapter, when it is disabled, or when nothing is bonded.
 */
package com.amazon.tv.settings.v2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.util.Set;

public final class FactoryReset {

    public final String TAG = "FactoryReset";

    public FactoryReset() {}

    public final void sendResetCmdToExControllers(final ContentResolver resolver) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w(TAG, "BT Adapter not found");
            return;
        }
        // Debug lines run only when the tag is loggable at DEBUG, and the adapter address is
        // masked before it is logged.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Found BT Adapter");
        }
        if (!bluetoothAdapter.isEnabled()) {
            Log.w(TAG, "BT Adapter is not enabled");
            return;
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "BT Adapter mac address: " + Utils.maskMACAddress(bluetoothAdapter.getAddress()));
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if ((pairedDevices != null) && (!pairedDevices.isEmpty())) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Number of paired devices: " + pairedDevices.size());
            }
        } else {
            Log.w(TAG, "No device paired");
            return;
        }
        for (Object obj : pairedDevices) {
            BluetoothDevice device = (BluetoothDevice) obj;
            // Every delete targets the same provider path with wipe and no_wait set, plus the
            // device address as a query parameter. The returned row count is not read.
            Uri deviceUri = Uri.parse("content://com.amazon.device.controller.provider/device");
            Uri.Builder deviceUriBuilder = deviceUri.buildUpon();
            deviceUriBuilder.appendQueryParameter("wipe", "true");
            deviceUriBuilder.appendQueryParameter("no_wait", "true");
            deviceUriBuilder.appendQueryParameter("address", device.getAddress());
            resolver.delete(deviceUriBuilder.build(), null, null);
        }
    }

}
