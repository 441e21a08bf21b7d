/*
 * Process-wide singleton holding a thread-safe string-to-string map; getInstance creates it lazily
 * on the first call.
 */
package com.amazon.identity.auth.device;

import java.util.concurrent.ConcurrentHashMap;

public final class StringCache {
    public final ConcurrentHashMap<String, String> cache;
    public static volatile StringCache instance;

    public StringCache() {
        this.cache = new ConcurrentHashMap<String, String>();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized StringCache getInstance() {
        if (StringCache.instance == null) {
            StringCache.instance = new StringCache();
        }
        return StringCache.instance;
    }
}
