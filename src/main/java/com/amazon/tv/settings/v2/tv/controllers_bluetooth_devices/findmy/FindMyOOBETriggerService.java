/*
 * Looks up a freshly bonded BluetoothDevice in the connectivity manager's paired-device list and
 * passes the matching IDevice to FindMyOOBEActivity.launchIfApplicable. onStartCommand stores the
 * application context and connectivity manager in fields, registers a PairedDeviceCallback keyed
 * by the device's address, then requests the list. The callback reads those fields when the list
 * arrives. After a match it posts, to the main thread, cleanup of the manager and clearing of
 * SettingsApplication.mIsBtSettingsActive.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.findmy;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.ConnectivityManagerFactory;
import com.amazon.tv.settings.v2.connectivity.CsmDevice;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.connectivity.PairedDeviceGetter;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.FindMyOOBEActivity;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;

public class FindMyOOBETriggerService extends Service {
    public static final String TAG = Utils.getSafeTag("FindMyOOBETriggerService");

    public Context mContext;
    public IConnectivityManager mConnectivityManager;

    /**
     * Matches list entries against one address and acts at most once. mDeterminedDeviceType turns
     * every later list update into a no-op once a match has been handled.
     */
    public final class PairedDeviceCallback implements PairedDeviceGetter.PairedDeviceCallBack {
        public final String mAddress;
        public boolean mDeterminedDeviceType;

        public PairedDeviceCallback(String address) {
            mAddress = address;
            mDeterminedDeviceType = false;
        }

        @Override
        public final void onPairedDeviceListUpdated(ArrayList deviceList) {
            Log.i(TAG, "entering onPairedDeviceListUpdated");
            Log.i(TAG, "address of target device: " + mAddress);

            if (mDeterminedDeviceType) {
                Log.i(TAG, "Repeat callback. Exiting");
                return;
            }

            // The raw list is cast to IDevice entries, and entries with a different address are
            // skipped. The loop stops at the first match. If nothing matches, the flag stays
            // false, so a later list update can still find the device.
            for (IDevice device : (ArrayList<IDevice>) deviceList) {
                String address = device.getAddress();
                String name = device.getName();
                Log.i(TAG, "Paired device info: " + name + " - " + address);
                if (!mAddress.equals(address)) {
                    continue;
                }

                Log.i(TAG, "Found matching paired Device: isRingable - "
                        + device.isRingableDevice() + ", isHandsFree - "
                        + device.isHandsFreeRemote() + ", isRemote - "
                        + device.getDeviceCategory().equals(IDevice.DeviceCategory.FIRE_TV_REMOTE));
                mDeterminedDeviceType = true;
                FindMyOOBEActivity.launchIfApplicable(mContext, device, true);
                if (mConnectivityManager != null) {
                    // Cleanup and clearing of the shared flag run on the main looper rather than
                    // inline in this callback. They happen only when a manager exists and a match
                    // was found.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectivityManager.cleanUp();
                            SettingsApplication.mIsBtSettingsActive = false;
                        }
                    });
                }
                break;
            }
            Log.i(TAG, "exiting onPairedDeviceListUpdated");
        }

        @Override
        public final void onPairedDeviceUpdated(CsmDevice device) {
        }
    }

    /**
     * This is a started-only service, so binding returns null.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "entering onStartCommand");
        mContext = getApplicationContext();
        mConnectivityManager = ConnectivityManagerFactory.getConnectivityManager(getApplicationContext());
        // The intent must carry EXTRA_DEVICE. The receiver forwards the bond broadcast's extras,
        // which include it.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device.getAddress();
        PairedDeviceCallback pairedDeviceCallback = new PairedDeviceCallback(address);
        // The callback is registered before the list is requested, so it is already in place when
        // the list is delivered.
        mConnectivityManager.registerForPairedDeviceUpdates(pairedDeviceCallback);
        mConnectivityManager.getPairedDeviceList();
        Log.i(TAG, "Registered for paired device list update (address: " + address + ")");
        // With START_NOT_STICKY, the system does not restart the service with a null intent, which
        // the extra lookup above could not handle.
        return Service.START_NOT_STICKY;
    }
}
