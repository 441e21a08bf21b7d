/*
 * Lets a caller add a device together with its status to the list.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

public interface DeviceListDataProvider {
    void addDeviceToList(com.amazon.tv.settings.v2.connectivity.IDevice device, DeviceStatus status);
}
