package com.amazon.storage.rro.metrics;

/**
 * Metrics interface to log metrics
 */
public interface IMetrics {
}
