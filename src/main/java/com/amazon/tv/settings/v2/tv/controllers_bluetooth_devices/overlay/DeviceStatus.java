/*
 * DeviceListPage treats CONNECTING, DISCONNECTING, PAIRING and UNPAIRING as changes in progress.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

/**
 * An enum defining all the possible BT statuses.
 */
public enum DeviceStatus {
    UNPAIRED,
    DISCONNECTED,
    CONNECTED,
    CONNECTING,
    DISCONNECTING,
    PAIRING,
    UNPAIRING
}
