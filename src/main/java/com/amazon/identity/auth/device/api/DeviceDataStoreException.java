package com.amazon.identity.auth.device.api;

/**
 * Thrown when a device data value cannot be read.
 */
public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(String message) {
        super(message);
    }
}
