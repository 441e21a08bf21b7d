package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

/**
 * Used by the device wrapper to notify the page that its device state is changing.
 */
public interface DeviceStateChangeListener {
}
