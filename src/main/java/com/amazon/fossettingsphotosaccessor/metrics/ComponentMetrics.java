package com.amazon.fossettingsphotosaccessor.metrics;

import com.amazon.fossettingsphotosaccessor.metrics.interfaces.Metrics;

/**
 * Holds the Metrics instance used by a component.
 */
public final class ComponentMetrics {
    /**
     * The metrics that is used as a base for building the final one
     */
    public final Metrics metrics;

    /**
     * Creates a new ComponentMetrics using a base Metrics
     *
     * @param metrics Metrics object serving as base
     */
    public ComponentMetrics(final SimpleMinervaMetrics metrics) {
        // Stores the Minerva-backed metrics as the general Metrics interface.
        this.metrics = metrics;
    }
}
