package com.amazon.fossettingsphotosaccessor.metrics.minerva

/**
 * Identifies a metric by its program, source and name.
 */
data class MetricId private constructor(val program: String, val source: String, val name: String) {
    /**
     * Every id built this way gets the same source, so equality depends only on program and name.
     */
    constructor(program: String, name: String) : this(program, "ServiceCallMetrics", name)
}
