/*
 * Runnable that switches the activity into its unpair-progress state. It shows the unpair progress
 * view when the details pane holds a RemoteDetailsFragment, then disables navigation and sets the
 * activity's mState to 2.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.RemoteDetailsFragment;

public final class ControllersAndBluetoothActivity$ConnectivityCallback$7 implements Runnable {
    public final ControllersAndBluetoothActivity.ConnectivityCallback this$1;

    public ControllersAndBluetoothActivity$ConnectivityCallback$7(ControllersAndBluetoothActivity.ConnectivityCallback connectivityCallback) {
        this.this$1 = connectivityCallback;
    }

    public final void run() {
        Fragment fragment = this.this$1.this$0.mSettingsLayoutFragment.mDetailsFragment;
        // Any other details fragment, or none, skips the progress view; the navigation and state
        // steps below still run.
        if (fragment instanceof RemoteDetailsFragment) {
            RemoteDetailsFragment remoteDetailsFragment = (RemoteDetailsFragment) fragment;
            remoteDetailsFragment.showProgress(remoteDetailsFragment.mUnpairProgressResId);
        }
        ControllersAndBluetoothActivity controllersAndBluetoothActivity = this.this$1.this$0;
        controllersAndBluetoothActivity.disableNavigation();
        // mState is set after disableNavigation in the same run, so code on this thread never sees
        // state 2 while navigation is still enabled.
        controllersAndBluetoothActivity.mState = 2;
    }
}
