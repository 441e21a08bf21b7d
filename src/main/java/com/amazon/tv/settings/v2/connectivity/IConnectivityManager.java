/*
 * Declares the device operations of discovery, pairing, connecting, disconnecting, unpairing and
 * firmware update. It also registers IDeviceConnectivityCallback and
 * PairedDeviceGetter.PairedDeviceCallBack listeners, and startDiscovery takes a DeviceCategory.
 */
package com.amazon.tv.settings.v2.connectivity;

public interface IConnectivityManager {
    void cleanUp();

    void connectDevice(IDevice aDevice);

    void disconnectDevice(IDevice aDevice);

    void getPairedDeviceList();

    void initiateDeviceApplication();

    void pairDevice(IDevice aDevice);

    void preventRetries();

    void registerForPairedDeviceUpdates(PairedDeviceGetter.PairedDeviceCallBack aCallback);

    void registerForUpdates(IDeviceConnectivityCallback aCallback);

    void startDiscovery(IDevice.DeviceCategory aDeviceCategory);

    void stopConnecting();

    void stopDiscovery();

    void stopPairing();

    void stopUnpairing();

    void unpairDevice(IDevice aDevice);

    void unregisterFromUpdates(IDeviceConnectivityCallback aCallback);

    void updateDeviceFirmware(IDevice aDevice);
}
