package com.amazon.identity.auth.device.storage;

/**
 * Reads an account's values the way older callers expect: local values are its user data, cached
 * values and tokens are its tokens.
 */
public final class BackwardsCompatiableDataStorage {
    private final BaseDataStorage storage;

    public BackwardsCompatiableDataStorage(BaseDataStorage storage) {
        this.storage = storage;
    }

    public String getLocalValue(String directedId, String key) {
        return storage.getUserData(directedId, key);
    }

    public String getCachedValue(String directedId, String key) {
        return storage.getToken(directedId, key);
    }

    public String getToken(String directedId, String key) {
        return storage.getToken(directedId, key);
    }
}
