package com.amazon.identity.auth.device.storage;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Database files of the local data store versions.
 */
public final class DataStorageSets {
    public static final HashSet keys = new HashSet<>(Arrays.asList("map_data_storage.db", "map_data_storage_v2.db",
            "map_data_storage_v3.db"));

    private DataStorageSets() {
    }
}
