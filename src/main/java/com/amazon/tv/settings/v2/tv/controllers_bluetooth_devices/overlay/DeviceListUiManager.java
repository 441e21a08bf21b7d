package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

/**
 * Gives other overlay components access to the device list page.
 */
public interface DeviceListUiManager {
    void refreshDeviceList();

    void startDiscovery();

    void scheduleAutomationQuery();
}
