package com.amazon.tv.settings.v2.settingsprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each setting key a stable node id for the layout tree, and maps ids back to keys.
 */
public final class NodeIdManager {
    private final Map<String, Integer> mIds = new HashMap<>();
    private final Map<Integer, String> mKeys = new HashMap<>();

    public final synchronized int getId(String key) {
        Integer id = mIds.get(key);
        if (id == null) {
            id = mIds.size() + 1;
            mIds.put(key, id);
            mKeys.put(id, key);
        }
        return id;
    }

    public final synchronized String getKey(int id) {
        return mKeys.get(id);
    }
}
