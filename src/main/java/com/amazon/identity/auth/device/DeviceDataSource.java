/*
 * Looks up a stored value together with its flag by key.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;

public interface DeviceDataSource {
    ValueWithFlag getValue(String key) throws DeviceDataStoreException;
}
