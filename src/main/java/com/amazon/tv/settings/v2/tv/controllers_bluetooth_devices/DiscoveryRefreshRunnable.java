package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;

/**
 * Runnable that refreshes discovery for a category and, on MmFTV devices, toggles the add-remote
 * help views.
 */
public final class DiscoveryRefreshRunnable implements Runnable {
    public final ControllersAndBluetoothActivity this$1;
    public final IDevice.DeviceCategory val$category;

    public DiscoveryRefreshRunnable(ControllersAndBluetoothActivity activity, IDevice.DeviceCategory deviceCategory) {
        this.this$1 = activity;
        this.val$category = deviceCategory;
    }

    public final void run() {
        ControllersAndBluetoothActivity connectivityCallback = this.this$1;
        ControllersAndBluetoothActivity controllersAndBluetoothActivity = connectivityCallback;
        String str = ControllersAndBluetoothActivity.TAG;
        // Discovery is refreshed first so the size checks below see the updated list.
        controllersAndBluetoothActivity.refreshDiscoveryView(this.val$category);
        ControllersAndBluetoothActivity controllersAndBluetoothActivity2 = connectivityCallback;
        if (controllersAndBluetoothActivity2.mIsMmFTVDevice && controllersAndBluetoothActivity2.mAddRemoteHelperFragment != null) {
            // Any discovered device hides the help; it is shown again only when both discovered
            // and paired are empty, and other cases leave it unchanged.
            if (controllersAndBluetoothActivity2.mDiscoveredDevices.size() > 0) {
                SimpleProgressFragment simpleProgressFragment = controllersAndBluetoothActivity2.mAddRemoteHelperFragment;
                simpleProgressFragment.mDisplayAddRemoteHelpViews = false;
                simpleProgressFragment.mAddRemoteImageView.setVisibility(8);
                simpleProgressFragment.mTitle.setVisibility(8);
                simpleProgressFragment.mRemoteTitle.setVisibility(8);
                simpleProgressFragment.mDescription.setVisibility(8);
            } else if (controllersAndBluetoothActivity2.mDiscoveredDevices.size() == 0 && controllersAndBluetoothActivity2.mPairedDeviceMap.size() == 0) {
                SimpleProgressFragment simpleProgressFragment2 = controllersAndBluetoothActivity2.mAddRemoteHelperFragment;
                simpleProgressFragment2.mDisplayAddRemoteHelpViews = true;
                simpleProgressFragment2.mAddRemoteImageView.setVisibility(0);
                simpleProgressFragment2.mTitle.setVisibility(0);
                simpleProgressFragment2.mRemoteTitle.setVisibility(0);
                simpleProgressFragment2.mDescription.setVisibility(0);
            }
        }
    }
}
