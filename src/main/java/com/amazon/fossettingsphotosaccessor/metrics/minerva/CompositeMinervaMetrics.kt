/*
 * Combines several MinervaMetrics providers and forwards each record call to the one provider that
 * declared the call's metric id. The constructor builds the forwarding map from the supported ids
 * of each non-null provider. Both record methods rebuild the id from the fixed program name and
 * the metric's event name before looking it up.
 */
package com.amazon.fossettingsphotosaccessor.metrics.minerva

import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricName
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricRecordingType
import com.amazon.fossettingsphotosaccessor.metrics.logger.AndroidLogger

class CompositeMinervaMetrics(
    logger: AndroidLogger,
    vararg minervaMetricsProviders: MinervaMetrics?
) : MinervaMetrics {
    private val programName = "FOSSettingsPhotosAccessor"
    /**
     * Reads the map's key set, so it holds every id registered during construction.
     */
    override val supportedMetrics: Set<MetricId>
        get() = metricsForwardingMap.keys

    /**
     * Map of MetricId to the MetricsProvider that handles that MetricId. Given the composite can only
     * directly interact with MinervaMetrics objects, this guarantees only one MinervaMetrics object is
     * handling one MetricId at any given time.
     */
    private val metricsForwardingMap = hashMapOf<MetricId, MinervaMetrics>()

    init {
        // Null providers are skipped. A provider listing the same id twice is accepted, but two
        // different providers claiming one id make construction throw.
        minervaMetricsProviders.filterNotNull().forEach { metricsProvider ->
            metricsProvider.supportedMetrics.forEach { metricId ->
                metricsForwardingMap[metricId]?.let { existingProvider ->
                    if (existingProvider != metricsProvider) {
                        throw IllegalArgumentException("Multiple MinervaMetrics associated to MetricID: $metricId")
                    }
                }
                metricsForwardingMap[metricId] = metricsProvider
            }
        }

    }

    override fun recordSimpleDuration(
        lambda: MetricName,
        duration: Double) {
        val eventName = lambda.eventName
        val metricId = MetricId(programName, eventName)
        // An id with no registered provider is dropped silently; a lookup only matches when the
        // providers built their ids with this same program name.
        metricsForwardingMap[metricId]?.recordSimpleDuration(lambda, duration)
    }

    override fun recordSimpleEvent(
        lambda: MetricName,
        vararg metricRecordingTypes: MetricRecordingType
    ) {
        val eventName = lambda.eventName
        val metricId = MetricId(programName, eventName)
        metricsForwardingMap[metricId]?.recordSimpleEvent(lambda, *metricRecordingTypes)
    }
}
