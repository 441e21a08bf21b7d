/*
 * Holds one metric event's mutable counters, timers and string metadata, plus optional page,
 * status and tag labels.
 */
package com.amazon.fossettingsphotosaccessor.metrics.interfaces

data class ClientMetric(
    val counters: MutableMap<MetricName, Int> = mutableMapOf(),
    val timers: MutableMap<MetricName, Double> = mutableMapOf(),
    val metadata: MutableMap<String, String> = mutableMapOf(),
    val pageName: String? = null,
    val status: String? = null,
    val tagName: String? = null
)
