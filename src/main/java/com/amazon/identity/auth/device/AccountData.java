/*
 * Holds one account's identifier with two in-memory string maps, local and cached. Each read
 * checks its map first and falls back to the optional backing storage when the map has no value,
 * while writes go only to the local map.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.identity.auth.device.storage.BackwardsCompatiableDataStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Encapsulates data for an account.
 */
public final class AccountData {

    public final String directedId;
    public final Map<String, String> localData;
    public final Map<String, String> cachedData;
    public final BackwardsCompatiableDataStorage storage;

    public AccountData(final String directedId, final Map<String, String> localData,
                       final Map<String, String> cachedData, final BackwardsCompatiableDataStorage storage) {
        // TextUtils.isEmpty rejects both null and an empty string, so every instance has a
        // non-empty directedId.
        if (TextUtils.isEmpty(directedId)) {
            throw new IllegalArgumentException("AccountData directedId cannot be null");
        }
        this.directedId = directedId;
        if (localData == null) {
            // Null maps become empty HashMaps so lookups need no null check; non-null maps are
            // kept as given, so later changes made through the caller's reference show through
            // here.
            this.localData = new HashMap<String, String>();
        } else {
            this.localData = localData;
        }
        if (cachedData == null) {
            this.cachedData = new HashMap<String, String>();
        } else {
            this.cachedData = cachedData;
        }
        this.storage = storage;
    }

    public final String getCachedValue(final String key) {
        String value = cachedData.get(key);
        if (value == null && storage != null) {
            // Storage results are not written back to the map, so each miss queries storage again;
            // with no storage, a miss returns null.
            value = storage.getCachedValue(directedId, key);
        }
        return value;
    }

    public final String getLocalValue(final String key) {
        String value = localData.get(key);
        if (value == null && storage != null) {
            value = storage.getLocalValue(directedId, key);
        }
        return value;
    }

    public final void putLocalValue(final String key, final String value) {
        // Putting a null value leaves getLocalValue falling through to storage for this key.
        localData.put(key, value);
    }

}
