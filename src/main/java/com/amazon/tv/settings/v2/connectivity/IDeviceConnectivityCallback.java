/*
 * Listener for device operations, with Started, Success and Fail calls for pairing, connecting,
 * disconnecting and unpairing. It also receives discovery results per category and a scan-complete
 * signal. Only onUnpairStarted carries no device.
 */
package com.amazon.tv.settings.v2.connectivity;

import java.util.List;

public interface IDeviceConnectivityCallback {
    void onConnectFail(IDevice aDevice);

    void onConnectStarted(IDevice aDevice);

    void onConnectSuccess(IDevice aDevice);

    void onDisconnectFail(IDevice aDevice);

    void onDisconnectStarted(IDevice aDevice);

    void onDisconnectSuccess(IDevice aDevice);

    void onDiscoveredDevicesUpdated(IDevice.DeviceCategory aDeviceCategory, List<IDevice> list);

    void onPairFail(IDevice aDevice);

    void onPairStarted(IDevice aDevice);

    void onPairSuccess(IDevice aDevice);

    void onScanComplete();

    void onUnpairFail(IDevice aDevice);

    void onUnpairStarted();

    void onUnpairSuccess(IDevice aDevice);
}
