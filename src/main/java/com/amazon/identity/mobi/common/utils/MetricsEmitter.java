package com.amazon.identity.mobi.common.utils;

/**
 * Counts bridge events by key.
 */
public interface MetricsEmitter {
    void incrementCounterAndRecord(String key);
}
