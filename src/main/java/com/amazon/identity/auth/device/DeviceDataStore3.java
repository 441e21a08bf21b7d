package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;

/**
 * Lookup by key. Failures surface as the checked DeviceDataStoreException, not as null.
 */
public interface DeviceDataStore3 {
    ValueWithFlag getValue(String str) throws DeviceDataStoreException;
}
