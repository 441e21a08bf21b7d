package com.amazon.fossettingsphotosaccessor.metrics.minerva

import com.amazon.fossettingsphotosaccessor.metrics.interfaces.Metrics

/**
 * A composite uses this set to decide which instance receives each metric.
 */
interface MinervaMetrics : Metrics {
    /**
     * Set of [MetricId]s which the instance supports.
     */
    val supportedMetrics: Set<MetricId>

}
