/*
 * Gates the request on DeviceListPage.getConnectedDevice and isDeviceStateChangeInProgress and
 * retries through the page's main-thread handler, so waiting never blocks the UI thread.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

/**
 * Executes a pairing or connection request to the connectivity interface once no device is connected
 * and no state change is in progress; until then it re-posts itself.
 */
public final class PairOrConnectTask implements Runnable {
    public final DeviceListPage owner;
    public final boolean pairingRequest;
    public final DeviceWrapper deviceWrapper;

    public PairOrConnectTask(final DeviceListPage owner, final boolean pairingRequest,
                      final DeviceWrapper deviceWrapper) {
        this.owner = owner;
        this.pairingRequest = pairingRequest;
        this.deviceWrapper = deviceWrapper;
    }

    @Override
    public void run() {
        // When blocked, this same instance is queued again. It keeps retrying until no device is
        // CONNECTED and none is in a transitional status.
        if (owner.getConnectedDevice() != null || owner.isDeviceStateChangeInProgress()) {
            owner.mUiHandler.post(this);
        } else {
            // true sends pairDevice and false sends connectDevice, both with the wrapped IDevice.
            if (pairingRequest) {
                owner.mConnectivityManager.pairDevice(deviceWrapper.mIDevice);
            } else {
                owner.mConnectivityManager.connectDevice(deviceWrapper.mIDevice);
            }
        }
    }
}
