package com.amazon.identity.auth.device.storage;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Names of the key/value stores and keys the local data store keeps its state in.
 */
public final class StorageConstants {
    public static final HashSet KNOWN_KEYS = new HashSet<>(Arrays.asList(
            "distributed.datastore.info.store", "distributed.datastore.init.key"));

    private StorageConstants() {
    }
}
