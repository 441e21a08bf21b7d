/*
 * Runnable that refreshes the activity's discovery view for one device category. Then, when
 * mIsMmFTVDevice is set and an add-remote helper fragment exists, it toggles that fragment's help
 * views from the discovered and paired device counts. It writes mDisplayAddRemoteHelpViews and the
 * visibility of the four views together, so the flag matches what is shown.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.view.View;

import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;

public final class DiscoveryRefreshRunnable implements Runnable {
    public final ControllersAndBluetoothActivity activity;
    public final IDevice.DeviceCategory category;

    public DiscoveryRefreshRunnable(ControllersAndBluetoothActivity activity, IDevice.DeviceCategory deviceCategory) {
        this.activity = activity;
        this.category = deviceCategory;
    }

    public final void run() {
        ControllersAndBluetoothActivity activity = this.activity;
        activity.refreshDiscoveryView(this.category);
        // Both conditions gate the helper toggling; if either fails, only the refresh above runs.
        if (activity.mIsMmFTVDevice && activity.mAddRemoteHelperFragment != null) {
            // One or more discovered devices hides the help, and 0 discovered with 0 paired shows
            // it. 0 discovered with 1 or more paired leaves the views unchanged.
            if (activity.mDiscoveredDevices.size() > 0) {
                SimpleProgressFragment simpleProgressFragment = activity.mAddRemoteHelperFragment;
                simpleProgressFragment.mDisplayAddRemoteHelpViews = false;
                simpleProgressFragment.mAddRemoteImageView.setVisibility(View.GONE);
                simpleProgressFragment.mTitle.setVisibility(View.GONE);
                simpleProgressFragment.mRemoteTitle.setVisibility(View.GONE);
                simpleProgressFragment.mDescription.setVisibility(View.GONE);
            } else if (activity.mDiscoveredDevices.size() == 0 && activity.mPairedDeviceMap.size() == 0) {
                SimpleProgressFragment simpleProgressFragment2 = activity.mAddRemoteHelperFragment;
                simpleProgressFragment2.mDisplayAddRemoteHelpViews = true;
                simpleProgressFragment2.mAddRemoteImageView.setVisibility(View.VISIBLE);
                simpleProgressFragment2.mTitle.setVisibility(View.VISIBLE);
                simpleProgressFragment2.mRemoteTitle.setVisibility(View.VISIBLE);
                simpleProgressFragment2.mDescription.setVisibility(View.VISIBLE);
            }
        }
    }
}
