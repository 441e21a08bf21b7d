/*
 * Records metrics through a MinervaMetricsWriter, but only for the metric ids given at
 * construction. Each record call builds a MetricId from the fixed program name and the metric's
 * event name. It returns without writing when that id is not supported. Otherwise it puts the
 * value into a fresh ClientMetric keyed by the metric name and hands it to the writer.
 */
package com.amazon.fossettingsphotosaccessor.metrics.minerva

import com.amazon.fossettingsphotosaccessor.metrics.interfaces.ClientMetric
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricName
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricRecordingType
import com.amazon.fossettingsphotosaccessor.metrics.logger.AndroidLogger
import java.util.Arrays
import java.util.Collections

class BasicMinervaMetrics(
    logger: AndroidLogger,
    private val metricsWriter: MinervaMetricsWriter,
    vararg metrics: MetricId
) : MinervaMetrics {
    private val programName = "FOSSettingsPhotosAccessor"


    /**
     * Duplicate ids passed in collapse into one entry, and the set cannot be changed after
     * construction.
     */
    override val supportedMetrics: Set<MetricId> =
        Collections.unmodifiableSet(HashSet(Arrays.asList(*metrics)))

    override fun recordSimpleDuration(metricName: MetricName, duration: Double) {
        val metricId = MetricId(programName, metricName.eventName)
        if (metricId !in supportedMetrics) {
            return
        }
        val dcmEvent = ClientMetric()
        dcmEvent.timers[metricName] = duration
        metricsWriter.write(metricId, dcmEvent)
    }

    override fun recordSimpleEvent(
        metricName: MetricName,
        vararg metricRecordingTypes: MetricRecordingType

    ) {
        val metricId = MetricId(programName, metricName.eventName)
        if (metricId !in supportedMetrics) {
            return
        }
        val dcmEvent = ClientMetric()

        // Every call counts exactly one occurrence; the recording types passed in do not change
        // the value written.
        val count = 1
        dcmEvent.counters[metricName] = count
        metricsWriter.write(metricId, dcmEvent)
    }
}
