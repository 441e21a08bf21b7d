/*
 * Exposes a BaseDataStorage along with a flag saying whether it is available.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.storage.BaseDataStorage;

public interface StorageProvider {
    boolean isAvailable();

    BaseDataStorage getStorage();
}
