/*
 * Handles focus and click events on the overlay's device list, using the same row layout as
 * DeviceListAdapter: device rows, then Add Device, then Manage Device. Selection stores the
 * position in DeviceListPage.mCurrentPosition and refreshes the list so the adapter redraws the
 * highlight. A click picks an action from the device's status, starts discovery, or closes the
 * page and opens Bluetooth settings. Device and page work is posted as tasks to the page's UI
 * handler rather than run here.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.ControllersAndBluetoothActivity;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

public final class DeviceListListener implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = Utils.getSafeTag("DeviceListListener");

    /**
     * Opens this app's ControllersAndBluetoothActivity. FLAG_ACTIVITY_NEW_TASK is required when an
     * activity is started from a non-Activity context.
     */
    public static final Intent OTHER_BLUETOOTH_DEVICES_INTENT = new Intent
            ("com.amazon.device.settings.action.INPUT_DEVICES").setComponent(new ComponentName
            ("com.amazon.tv.settings.v2", ControllersAndBluetoothActivity.class.getCanonicalName()))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    /**
     * Used instead on multi-model devices; it is the platform's generic Bluetooth settings action.
     */
    public static final Intent MM_BLUETOOTH_DEVICES_INTENT = new Intent
            (android.provider.Settings.ACTION_BLUETOOTH_SETTINGS).addCategory(Intent
                    .CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    public final DeviceListDataProvider mDataProvider;
    public final DeviceListUiManager mUiManager;
    public final Context mContext;

    public DeviceListListener(Context context, DeviceListDataProvider dataProvider,
            DeviceListUiManager uiManager) {
        this.mContext = context;
        this.mDataProvider = dataProvider;
        this.mUiManager = uiManager;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each focus change redraws the whole list, so only the newly focused row is drawn
        // highlighted.
        Log.d(TAG, "Item selected at position (base 0): " + position);
        ((DeviceListPage) this.mUiManager).mCurrentPosition = position;
        ((DeviceListPage) this.mUiManager).refreshDeviceList();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        Log.d(TAG, "No item selected");
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "Item clicked at position: " + position);
        DeviceListDataProvider dataProvider = this.mDataProvider;
        int deviceCount = ((DeviceListPage) dataProvider).getDeviceCount();
        DeviceListUiManager uiManager = this.mUiManager;
        Context context = this.mContext;
        if (position < deviceCount) {
            Log.i(TAG, "position is that of a device");
            DeviceWrapper deviceWrapper = ((DeviceListPage) dataProvider).getDevice(position);
            DeviceStatus status = deviceWrapper.mStatus;

            DeviceListPage page = (DeviceListPage) uiManager;
            // While a pair, connect or disconnect is under way, device clicks are ignored, so only
            // one state change is started at a time.
            if (page.isDeviceStateChangeInProgress()) {
                Log.i(TAG,
                        "Another pairing or connection is in progress. No-op for device click");
            } else if (DeviceStatus.UNPAIRED == status) {
                Log.i(TAG, "Newly discovered device clicked -- pairing and connecting");
                // Any connected device is disconnected first. The task gets true for an unpaired
                // device here and false for a paired, disconnected one below.
                DeviceWrapper connectedDeviceW = page.getConnectedDevice();
                if (connectedDeviceW != null) {
                    page.mConnectivityManager.disconnectDevice(connectedDeviceW.mIDevice);
                }
                page.mUiHandler.post(new PairOrConnectTask(page, true,
                        deviceWrapper));
            } else if (DeviceStatus.DISCONNECTED == status) {
                Log.i(TAG, "Disconnected paired device clicked -- connecting");
                DeviceWrapper connectedDeviceW2 = page.getConnectedDevice();
                if (connectedDeviceW2 != null) {
                    page.mConnectivityManager.disconnectDevice(connectedDeviceW2.mIDevice);
                }
                page.mUiHandler.post(new PairOrConnectTask(page, false,
                        deviceWrapper));
            } else if (DeviceStatus.CONNECTED == status) {
                Log.i(TAG, "Connected device clicked -- disconnecting");
                page.mUiHandler.post(new DisconnectTask(page, deviceWrapper));
            } else {
                // Any other status, for example one already mid-transition, leaves the click
                // without effect.
                Log.i(TAG,
                        "Device status not suited for connect, pair or disconnect. No-op for device click");
            }
            return;
        }
        // The row just after the last device starts discovery.
        if (position == deviceCount) {
            Log.i(TAG, "position is that of a Add Device action");
            DeviceListPage page2 = (DeviceListPage) uiManager;
            page2.mUiHandler.post(new StartDiscoveryTask(page2));
            // Counts each Add Device click.
            MinervaMetricHelper.recordCounterMetrics(context, "bbz8aora", "wvbc/2/03330400",
                    "apOverlayCounter", Collections.singletonList(Pair.create("apOverlayKey",
                            "ap_overlay_add_dev")));
            return;
        }
        Log.i(TAG, "position is that of a Manage Device action");
        DeviceListPage page3 = (DeviceListPage) uiManager;
        // The page is popped and Bluetooth settings are opened in the same click. Which settings
        // screen opens depends on whether DeviceInfo reports a multi-model device.
        page3.mUiHandler.post(new PopPageTask(page3));
        MinervaMetricHelper.recordCounterMetrics(context, "bbz8aora", "wvbc/2/03330400",
                "apOverlayCounter", Collections.singletonList(Pair.create("apOverlayKey",
                        "ap_overlay_man_dev")));
        if (DeviceInfo.getInstance().isMultiModelFTVDevice()) {
            context.startActivity(MM_BLUETOOTH_DEVICES_INTENT);
        } else {
            context.startActivity(OTHER_BLUETOOTH_DEVICES_INTENT);
        }
    }
}
