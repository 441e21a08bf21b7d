/*
 * Turns connectivity-manager events into updates of the overlay's device list. Each pair, connect
 * and disconnect event looks up the device's wrapper by address, sets the matching DeviceStatus,
 * records a counter metric for finished outcomes and then asks the ui manager to refresh. The data
 * provider and the ui manager are both cast to DeviceListPage to reach device lookup, the device
 * count and its ui handler, so they must be that type at runtime. Discovery results are filtered
 * to audio devices and end the discovery page only when the list grew. Pair and connect failures
 * also publish a toast notification through the overlay service.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.connectivity.IDeviceConnectivityCallback;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.FindMyOOBEActivity;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.IOverlayService;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Receives updates from the connectivity manager service and keeps the overlay's own
 * per-device state and device list ui in sync with them.
 */
public final class OverlayConnectivityCallback implements IDeviceConnectivityCallback {
    /**
     * Used for metrics and the find-my-device launch; it is filled from the constructor's
     * overlayService argument.
     */
    public final Context mContext;
    /**
     * Must be an OverlayService at runtime, because showNotification casts it to get its
     * application context.
     */
    public final IOverlayService mOverlayService;
    public final DeviceListDataProvider mDataProvider;
    public final DeviceListUiManager mUiManager;

    public final static String TAG = Utils.getSafeTag("OverlayConnectivityCallback");
    /**
     * Argument names do not match the fields: connectivityManager becomes mOverlayService and
     * overlayService becomes mContext.
     */
    public OverlayConnectivityCallback(DeviceListUiManager uiManager,
                                DeviceListDataProvider dataProvider,
                                IOverlayService connectivityManager,
                                Context overlayService){
        mUiManager = uiManager; // the page
        mDataProvider = dataProvider; // add or remove device from the list
        mOverlayService = connectivityManager; // services for the overlay.
        mContext = overlayService;
    }
    @Override
    public final void onDiscoveredDevicesUpdated(IDevice.DeviceCategory category, List<IDevice> list) {
        Log.i(TAG, "entering connCallback.discDevListUpdated");
        Log.i(TAG, "category: " + category.name());

        Log.i(TAG, "no of devices: " + list.size());

        // The count is read before and after the loop so the method can tell whether this batch
        // added anything.
        DeviceListPage list_page = (DeviceListPage) mDataProvider;
        int oldCount = list_page.getDeviceCount();
        for(IDevice device:list) {
            // OTHER devices that support Audio OUT are always listed; everything else only for the audio categories
            if(!device.getDeviceCategory().equals(IDevice.DeviceCategory.OTHER) || !device.supportsAudioOut()) {
                // Reached only when the device is not an OTHER device with audio out. For example,
                // an OTHER device without audio out is not in this list and is skipped, while a
                // HEARING_AID device is kept.
                if( ! List.of(IDevice.DeviceCategory.AURACAST,  IDevice.DeviceCategory.AUDIO, IDevice.DeviceCategory.HEARING_AID, IDevice.DeviceCategory.AURACAST_HEARING_AID)
                        .contains(device.getDeviceCategory())) continue;
            }
            Log.i(TAG,  device.getName());
            // newly discovered devices start as unpaired; known devices keep their current status
            DeviceStatus currentDeviceStatus = DeviceStatus.UNPAIRED;
            list_page.addDeviceToList(device, currentDeviceStatus);

        }

        int newCount = list_page.getDeviceCount();
        Log.i(TAG, "oldCount: " + oldCount + " : newCount: " + newCount);

        // we only close the device discovery page when newcount is greater than oldcount.
        DeviceListPage deviceListPage = (DeviceListPage) mUiManager;
        // If every device was filtered out or the count did not grow, discovery stays open and
        // only the list is refreshed. Ending discovery is posted to the page's ui handler rather
        // than run here.
        if(newCount > oldCount) {
            Log.i(TAG, "New count > old count -- can close discovery");
            // The discovery counter is recorded once per batch that grew the list, not once per
            // device.
            MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                    Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_disc")));
            deviceListPage.mUiHandler.post(new EndDiscoveryTask(deviceListPage));
        }

        // The refresh happens whether or not discovery was ended.
        mUiManager.refreshDeviceList();
        Log.i(TAG, "exiting connCallback.discDevListUpdated");
    }

    @Override
    public final void onScanComplete() {
        Log.i(TAG, "connCallback.onScanComplete");
        DeviceListPage deviceListPage = (DeviceListPage)mUiManager;
        // Scan completion only posts a task to the ui handler; the device list itself is not
        // touched.
        deviceListPage.mUiHandler.post(new SearchCompleteTask(deviceListPage));
    }

    @Override
    public final void onPairStarted(IDevice device) {
        Log.i(TAG, "entering connCallback.onPairStarted");
        Log.i(TAG, device.getName());

        // The device must already be in the list, since the returned wrapper is used without a
        // null check.
        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        deviceWrapper.updateStatus(DeviceStatus.PAIRING);
        mUiManager.refreshDeviceList();
        Log.i(TAG, "entering connCallback.onPairStarted");

    }

    /**
     * pairing has been successful. Launches the find my device OOBE if applicable,
     * marks the device as CONNECTED and refreshes the list.
     * @param device the device that initiated the pairing attempt.*/
    @Override
    public final void onPairSuccess(IDevice device) {
        Log.i(TAG, "entering connCallback.onPairSuccess");
        Log.i(TAG, device.getName());
        // The find-my-device check runs first, before the status change, the metric and the
        // refresh.
        FindMyOOBEActivity.launchIfApplicable(mContext, device, true);
        // and then update the ui.
        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        // A successful pair is shown directly as CONNECTED, with no CONNECTING step.
        deviceWrapper.updateStatus(DeviceStatus.CONNECTED);
        MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_pair")));
        mUiManager.refreshDeviceList();
        Log.i(TAG, "entering connCallback.onPairSuccess");

    }

    /**
     * pairing has failed.
     * The device is marked as unpaired, removed from the list and a notification is shown.*/
    @Override
    public final void onPairFail(IDevice device) {
        Log.i(TAG, "entering connCallback.onPairFail");
        Log.i(TAG, device.getName());

        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        deviceWrapper.updateStatus(DeviceStatus.UNPAIRED);
        MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_pair_fail")));
        // if the device paring has failed, we don't want it to appear in the list anymore.
        String address = device.getAddress();
        ((DeviceListPage)mDataProvider).removeDeviceFromList(address);
        // update the ui
        mUiManager.refreshDeviceList();
        // The device is removed and the list refreshed before the toast is published, and the
        // message names the device.
        showNotification(device, R.string.pairing_failed_title, R.string.pairing_failed_message_overlay);
        Log.i(TAG, "entering connCallback.onPairFail");


    }

    /**
     * Unpair events are only logged; statuses and the list stay unchanged, so a device keeps
     * whatever status it had.
     */
    @Override
    public final void onUnpairStarted() {
        Log.i(TAG, "connCallback.onUnpairStarted");
    }

    @Override
    public final void onUnpairSuccess(IDevice device) {
        Log.i(TAG, "connCallback.unpairSuccess");
    }

    @Override
    public final void onUnpairFail(IDevice device) {
        Log.i(TAG, "connCallback.unpairFailed");
    }

    @Override
    public final void onConnectStarted(IDevice device) {
        Log.i(TAG, "entering connCallback.connectStarted");
        Log.i(TAG, device.getName());
        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        // CONNECTING is an interim state; onConnectSuccess or onConnectFail later replaces it with
        // CONNECTED or DISCONNECTED.
        deviceWrapper.updateStatus(DeviceStatus.CONNECTING);
        mUiManager.refreshDeviceList();
        Log.i(TAG, "exiting connCallback.connectStarted");

    }


    @Override
    public final void onConnectSuccess(IDevice device) {
        Log.i(TAG, "entering connCallback.connectSuccess");
        Log.i(TAG, device.getName());
        // if the connection succeeded, we will mark it as connected
        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        deviceWrapper.updateStatus(DeviceStatus.CONNECTED);
        MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_conn")));
        // update ui.
        mUiManager.refreshDeviceList();
        Log.i(TAG, "exiting connCallback.connectSuccess");
    }

    @Override
    public final void onConnectFail(IDevice device) {
        Log.i(TAG, "entering connCallback.connectFailed");
        Log.i(TAG, device.getName());

        // update our datamodel and ui
        DeviceWrapper deviceWrapper =
                ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        // A failed connect leaves the device marked DISCONNECTED, and unlike a failed pair it
        // stays in the list.
        deviceWrapper.updateStatus(DeviceStatus.DISCONNECTED);
        MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_conn_fail")));
        mUiManager.refreshDeviceList();
        // notify the user of the failed connection.
        showNotification(device, R.string.connecting_failed_title_overlay, R.string.connecting_failed_message_overlay);
        Log.i(TAG, "exiting connCallback.connectFailed");
    }

    @Override
    public final void onDisconnectStarted(IDevice device) {
        Log.i(TAG, "entering connCallback.disconnectStarted");

        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        // DISCONNECTING is resolved by onDisconnectSuccess to DISCONNECTED, or by onDisconnectFail
        // back to CONNECTED.
        deviceWrapper.updateStatus(DeviceStatus.DISCONNECTING);

        mUiManager.refreshDeviceList();
        Log.i(TAG, "exiting connCallback.disconnectStarted");
    }



    /** This is called when the device is actually disconnected */
    @Override
    public final void onDisconnectSuccess(IDevice device) {
        Log.i(TAG, "entering connCallback.disconnectSuccess");

        // update local state and model; no notification is pushed here.
        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        deviceWrapper.updateStatus(DeviceStatus.DISCONNECTED);

        MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_disconn")));
        mUiManager.refreshDeviceList();
        Log.i(TAG, "exiting connCallback.disconnectSuccess");


    }

    @Override
    public final void onDisconnectFail(IDevice device) {
        Log.i(TAG, "entering connCallback.disconnectFailed");

        DeviceWrapper deviceWrapper = ((DeviceListPage)mDataProvider).getDeviceByAddress(device.getAddress());
        // A failed disconnect restores CONNECTED, treating the device as still connected, and
        // shows no notification.
        deviceWrapper.updateStatus(DeviceStatus.CONNECTED);
        MinervaMetricHelper.recordCounterMetrics(mContext, "bbz8aora", "wvbc/2/03330400", "apOverlayCounter",
                Collections.singletonList(Pair.create("apOverlayKey", "ap_overlay_disconn_fail")));

        mUiManager.refreshDeviceList();
        Log.i(TAG, "exiting connCallback.disconnectFailed");
    }



    /**
     * Helper function to show a notification to the user
     */
    public final void showNotification(final IDevice device, int titleId, int messageId) {
        ToastNotificationModel model;

        // Strings are resolved from the service's application context. The message resource is a
        // format string with the device name as its only argument, so the name fills its first
        // placeholder and is dropped if the string has none.
        OverlayService service = (OverlayService)mOverlayService;
        Context serviceContext = service.getApplicationContext();
        Resources resources = serviceContext.getResources();

        String title = resources.getString(titleId);
        String message = String.format(resources.getString(messageId), device.getName());

        model = new ToastNotificationModel(title, message, 2, "ControllersAndBTNotification", R.drawable.ic_settings_bluetooth2, 2);
        Utils.publishNotification(model, serviceContext.getApplicationContext());
    }

}
