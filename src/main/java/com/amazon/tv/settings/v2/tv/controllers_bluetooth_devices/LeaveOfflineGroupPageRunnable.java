/*
 * Runnable that backs out of the current page when that page has node id 5000 and the stored
 * device is a grouped, non-sub device that is no longer online. It does nothing once the activity
 * is finishing or destroyed.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import com.amazon.tv.settings.v2.connectivity.CsmDevice;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settingslib.Layout;

public final class LeaveOfflineGroupPageRunnable implements Runnable {
    public final ControllersAndBluetoothActivity activity;
    public final IDevice device;

    public LeaveOfflineGroupPageRunnable(ControllersAndBluetoothActivity outer, IDevice csmDevice) {
        this.activity = outer;
        this.device = csmDevice;
    }

    public final void run() {
        boolean groupDeviceOffline;
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            Layout.LayoutTreeNode header = this.activity.getHeader();
            groupDeviceOffline = false;
            // Leave the device's page once a grouped device has gone offline
            if (header != null && header.mNodeId == 5000) {
                IDevice device = this.device;
                Long csisGroupId = device.getCsisGroupId();
                // A group id found in INVALID_CSIS_GROUP_IDS, a sub device, or an online device
                // each leaves the flag false, so no back navigation happens.
                if (!ControllersAndBluetoothActivity.INVALID_CSIS_GROUP_IDS.contains(csisGroupId) && !device.isSubDevice() && !device.isDeviceOnline()) {
                    groupDeviceOffline = true;
                }
            }
            if (groupDeviceOffline) {
                this.activity.onBackPressed();
            }
        }
    }
}
