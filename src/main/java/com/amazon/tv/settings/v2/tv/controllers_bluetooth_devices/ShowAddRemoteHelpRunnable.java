/*
 * Runnable that shows the add-remote help on the activity's helper fragment when nothing is paired
 * and nothing has been discovered. It sets mDisplayAddRemoteHelpViews to true and makes the image,
 * title, remote title and description views visible, and it never hides them.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.view.View;

import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;

import java.util.List;

public final class ShowAddRemoteHelpRunnable implements Runnable {
    public final ControllersAndBluetoothActivity activity;

    public ShowAddRemoteHelpRunnable(ControllersAndBluetoothActivity outer) {
        this.activity = outer;
    }

    public final void run() {
        ControllersAndBluetoothActivity outer = this.activity;
        // A missing helper fragment, or one or more paired devices, skips the run entirely.
        if (outer.mAddRemoteHelperFragment != null && outer.mPairedDeviceMap.size() == 0) {
            List<IDevice> list = outer.mDiscoveredDevices;
            // A null discovered list is treated like an empty one, while one or more discovered
            // devices leaves the views as they are.
            if (list == null || list.size() == 0) {
                SimpleProgressFragment simpleProgressFragment = outer.mAddRemoteHelperFragment;
                simpleProgressFragment.mDisplayAddRemoteHelpViews = true;
                simpleProgressFragment.mAddRemoteImageView.setVisibility(View.VISIBLE);
                simpleProgressFragment.mTitle.setVisibility(View.VISIBLE);
                simpleProgressFragment.mRemoteTitle.setVisibility(View.VISIBLE);
                simpleProgressFragment.mDescription.setVisibility(View.VISIBLE);
            }
        }
    }
}
