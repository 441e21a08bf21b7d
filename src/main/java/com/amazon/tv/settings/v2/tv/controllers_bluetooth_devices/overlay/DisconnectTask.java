/*
 * Sends a disconnect for the wrapped device when run, without checking any status first, unlike
 * PairOrConnectTask, which waits.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

/**
 * Executes a disconnect request to the connectivity interface.
 */
public final class DisconnectTask implements Runnable {
    public final DeviceListPage owner;
    public final DeviceWrapper deviceWrapper;

    public DisconnectTask(final DeviceListPage owner,
                   final DeviceWrapper deviceWrapper) {
        this.owner = owner;
        this.deviceWrapper = deviceWrapper;
    }

    @Override
    public void run() {
        owner.mConnectivityManager.disconnectDevice(deviceWrapper.mIDevice);
    }
}
