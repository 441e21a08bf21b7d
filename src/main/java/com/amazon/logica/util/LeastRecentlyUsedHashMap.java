package com.amazon.logica.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An extension of the LinkedHashMap which implements a LRU cache.
 */
public final class LeastRecentlyUsedHashMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Access order makes get and put move an entry to the tail, so the head is always the least
     * recently used entry and the one removeEldestEntry evicts.
     */
    public LeastRecentlyUsedHashMap(final int maxCapacity) {
        super(16, 0.75f, true); //uses defaults except "accessOrder". true = LRU cache
        this.maxCapacity = maxCapacity;
    }

    @Override
    public final boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        return size() > maxCapacity;
    }

    public final int maxCapacity;
}
