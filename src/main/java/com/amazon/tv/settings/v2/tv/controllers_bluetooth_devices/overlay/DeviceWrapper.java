/*
 * Pairs a connectivity-layer device with the overlay's status for it. Each status change pauses or
 * resumes the overlay's dismiss timer, based on the state of the whole device list.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;
import com.amazon.tv.settings.v2.util.ResetableTimer;

/**
 * Container for a BT device and its status.
 */
public final class DeviceWrapper {
    public final IDevice mIDevice;
    public final DeviceStateChangeListener mDeviceStateChangeListener;
    public DeviceStatus mStatus;
    public DeviceWrapper(IDevice iDevice, DeviceStatus status, DeviceStateChangeListener deviceStateChangeListener) {
        mIDevice = iDevice;
        mStatus = status;
        mDeviceStateChangeListener = deviceStateChangeListener;
    }

    /**
     * Does nothing if the status is unchanged. The listener must be a DeviceListPage, because it
     * is cast to reach the overlay service. Example: moving DISCONNECTED to CONNECTING makes the
     * page report a change in progress, so the timer is held. Moving on to CONNECTED, with no
     * other device in transition, restarts the timeout.
     */
    public final void updateStatus(DeviceStatus newStatus) {
        if (newStatus != mStatus) {
            mStatus = newStatus;
            DeviceListPage page = (DeviceListPage)mDeviceStateChangeListener;
            // Hold the dismiss timer while a state change is in progress, otherwise make sure it runs
            if (page.isDeviceStateChangeInProgress()) {
                ResetableTimer resetableTimer = ((OverlayService)page.mOverlayService).mResetableTimer;
                resetableTimer.mHandler.removeMessages(1);
                resetableTimer.mIsActive = false;
            } else {
                OverlayService overlayService = (OverlayService)page.mOverlayService;
                // The mIsActive check means a timer that is already running is not restarted by
                // every settled status change.
                if (!overlayService.mResetableTimer.mIsActive) {
                    overlayService.restartDismissTimeout();
                }
            }
        }
    }
}
