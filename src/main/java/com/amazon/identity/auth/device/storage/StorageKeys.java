package com.amazon.identity.auth.device.storage;

/**
 * Builds the "namespace/name" storage keys that AppSessionConfig.parse splits again.
 */
public final class StorageKeys {
    private StorageKeys() {
    }

    public static String build(final String namespace, final String name) {
        return namespace == null ? name : namespace + "/" + name;
    }
}
