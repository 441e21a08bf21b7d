package com.amazon.identity.auth.device;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Key/value store namespaces that hold the local data store's encryption state.
 */
public final class HashSetHolder {
    public static final HashSet values = new HashSet<>(Arrays.asList("EncryptionStatusNamespace",
            "LOCAL_DS_ENCRYPTION_KEY_NAMESPACE"));

    private HashSetHolder() {
    }
}
