package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.connectivity.CsmDevice;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.connectivity.PairedDeviceGetter;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Seeds the overlay's device list from the already-paired devices and then keeps their connected
 * state in step with online updates. onPairedDeviceListUpdated adds only OTHER devices that
 * support audio out, marking each CONNECTED or DISCONNECTED by whether it is online. It then
 * refreshes the ui and starts discovery when none qualified. onPairedDeviceUpdated later moves a
 * listed device between CONNECTED and DISCONNECTED.
 */
public final class OverlayPairedListCallback implements PairedDeviceGetter.PairedDeviceCallBack {
    /**
     * Also cast to DeviceListPage in onPairedDeviceUpdated to look devices up by address.
     */
    public final DeviceListDataProvider mDataProvider;
    public final DeviceListUiManager mUiManager;
    public final Context mContext;

    public OverlayPairedListCallback(final DeviceListDataProvider dataProvider, final DeviceListUiManager uiManager, final Context context) {
        super();

        mDataProvider = dataProvider;
        mUiManager = uiManager;
        mContext = context;
    }
    public final static String TAG = Utils.getSafeTag("AudioPairingOverlay");

    @Override
    public final void onPairedDeviceListUpdated(ArrayList list) {
        Log.i(TAG, "entering onPairedDeviceListUpdated");
        // keep only OTHER devices that support Audio OUT
        int numDevices = 0;
        // The raw list is cast to IDevice elements, so each element must implement IDevice or the
        // loop throws ClassCastException.
        for (IDevice device : (ArrayList<IDevice>) list) {
            if (!device.getDeviceCategory().equals(IDevice.DeviceCategory.OTHER) || !device.supportsAudioOut()) continue;

            Log.i(TAG, device.getName());
            numDevices++;
            // For example, an online OTHER device with audio out is added as CONNECTED, and an
            // offline one as DISCONNECTED.
            DeviceStatus currentDeviceStatus =  device.isDeviceOnline() ?  DeviceStatus.CONNECTED : DeviceStatus.DISCONNECTED;
            mDataProvider.addDeviceToList(device, currentDeviceStatus);
        }

        if(numDevices == 0) {
            // The auto-discovery metric is recorded exactly when no paired device qualified, the
            // same condition that starts discovery below.
            MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                    Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_auto_disc")));
        }
        // update the ui
        mUiManager.refreshDeviceList();

        // if no devices were detected. then let's kick off discovery directly.
        if(numDevices == 0) {
            Log.i(TAG, "no paired device detected. Starting device discovery");
            // Discovery starts only after the refresh, so the empty list is refreshed first.
            mUiManager.startDiscovery();
        }
        // Scheduled on every list update, whether or not discovery was started.
        mUiManager.scheduleAutomationQuery();

        Log.i(TAG, "exiting onPairedDeviceListUpdated");
    }

    @Override
    public final void onPairedDeviceUpdated(CsmDevice device) {
        Log.i(TAG, "entering onPairedDeviceUpdated");
        //Only handling for OTHER devices
        if (!device.getDeviceCategory().equals(IDevice.DeviceCategory.OTHER)) {
            Log.i(TAG, "exiting onPairedDeviceUpdated");
            return;
        }

        // The device must already be in the list from onPairedDeviceListUpdated; otherwise the
        // wrapper is null and the update is ignored.
        DeviceWrapper deviceWrapper = ((DeviceListPage) mDataProvider).getDeviceByAddress(device.getAddress());
        if (deviceWrapper == null) {
            Log.i(TAG, "exiting onPairedDeviceUpdated");
            return;
        }
        DeviceStatus currentDeviceStatus = deviceWrapper.mStatus;
        String onlineStatus = device.isDeviceOnline() ? "online" : "offline";

        Log.i(TAG, device.getName() + " is now " + onlineStatus + ". Previous state: " + currentDeviceStatus.toString());
        //Change status based on device online status update and current device status (DISCONNECTED, CONNECTED, etc)
        switch (currentDeviceStatus) {
            case DISCONNECTED:
                if (device.isDeviceOnline()) {
                    Log.i(TAG, "Updating device status as connected");
                    deviceWrapper.updateStatus(DeviceStatus.CONNECTED);
                    mUiManager.refreshDeviceList();
                }
                break;
            case CONNECTED:
            case CONNECTING:
                if (!device.isDeviceOnline()) {
                    Log.i(TAG, "Updating device status as disconnected");
                    deviceWrapper.updateStatus(DeviceStatus.DISCONNECTED);
                    mUiManager.refreshDeviceList();
                }
                break;
        }

        Log.i(TAG, "exiting onPairedDeviceUpdated");
    }
}
