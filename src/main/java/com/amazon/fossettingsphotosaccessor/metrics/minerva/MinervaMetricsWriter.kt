/*
 * Turns one ClientMetric into a Minerva MetricEvent and records it through the Minerva client.
 * write first adds the main measurement matching the metric id's name. It then attaches the
 * configured predefined dimensions, then string dimensions from the providers and from allowed
 * metadata keys, and finally records the event. A metric with no matching counter or timer is
 * logged and dropped before any dimension is added, so nothing is recorded for it.
 */
package com.amazon.fossettingsphotosaccessor.metrics.minerva

import android.util.Log
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.ClientMetric
import com.amazon.fossettingsphotosaccessor.metrics.logger.AndroidLogger
import com.amazon.minerva.client.api.AmazonMinerva
import com.amazon.minerva.client.api.MetricEvent
import com.amazon.minerva.client.api.Predefined
import java.util.EnumSet

class MinervaMetricsWriter(
    private val groupId: String,
    private val schemaId: String,
    private val minervaClient: AmazonMinerva,
    private val predefinedDimensionsUsed: EnumSet<Predefined >,
    private val customDimensionsProvided: HashSet<DimensionProvider> ,
    private val customDimensionsFromMetricMetadata: HashSet<String> ,
    private val dimensionValidator: DimensionValidator,
    private val logger: AndroidLogger
) {
    // Enables logging of each recorded metric
    private val logMetrics = false

    /**
     * Finds the measurement by comparing each key's event name with the id's name, and a counter
     * takes precedence over a timer. For example, a metric holding both a counter of 1 and a timer
     * of 2.5 under that name records only the long value 1.
     */
    internal fun addMeasurementToMetricEvent(
        metricId: MetricId,
        metric: ClientMetric,
        event: MetricEvent
    ) {
        val name = metricId.name
        val count = metric.counters.entries.firstOrNull { it.key.eventName == name }
        if (count != null) {
            event.addLong(name, count.value.toLong())
            return
        }

        val timer = metric.timers.entries.firstOrNull { it.key.eventName == name }
        if (timer != null) {
            event.addDouble(name, timer.value)
            return
        }
        // write catches this and skips the whole event.
        throw NoSuchElementException("No measurement for the specified id.")
    }

    /**
     * Writes a metric event to Minerva
     */
    fun write(metricId: MetricId, metric: ClientMetric) {
        // Required dimensions; none are supplied here
        val tags = mutableMapOf<String, String>()
        // This is the event itself; the measurement and all dimensions are added onto it before
        // recording.
        val dimensions = MetricEvent(
            groupId,
            schemaId
        )

        try {
            // Adding main metric measurement
            addMeasurementToMetricEvent(metricId, metric, dimensions)
        } catch (noSuchElementException: NoSuchElementException) {
            // Attempted to fill metrics that were not included in this metricId, so ignore metrics for this call.
            Log.w(logger.prefix + TAG, "No measurement for the specified id. Ignoring metric.")
            // Returning here means no event is sent and no dimension provider is queried.
            return
        }

        predefinedDimensionsUsed.forEach { predefined ->
            dimensions.addPredefined(predefined)
        }

        // Populate MinervaDCM dimensions
        val customDimensionsFromMetricMetadata = customDimensionsFromMetricMetadata
        // Providers returning null are skipped; if two providers return the same key, associate
        // keeps the later one, and HashSet iteration order decides which that is.
        val customDimensionsFromProviders =
            customDimensionsProvided
                .mapNotNull { it.getDimension() }
                .associate { it.first to it.second }

        // Dimensions are merged into one map so each key is added to the event only once.
        val allDimensions = mutableMapOf<String, String>()
        allDimensions.putAll(customDimensionsFromProviders)

        // Putting in dimensions from this specific MetricClient.
        metric.metadata.filterKeys {
            it in customDimensionsFromMetricMetadata
        }.forEach {
            // Only metadata keys in the allowed set are copied, and they overwrite a provider
            // dimension with the same key: provider page=A with metadata page=B yields page=B.
            allDimensions[it.key] = it.value
        }

        // Putting in required dimensions.
        allDimensions.putAll(tags)

        allDimensions.forEach {
            dimensions.addString(it.key, it.value)
        }

        minervaClient.record(dimensions)
        // Runs only when logMetrics is on; it repeats the counter-first lookup so the logged value
        // matches the recorded one.
        if (logMetrics) {
            val sb = StringBuilder()
            sb.append("Metric recorded to Minerva\n")
            sb.append("DCM ID:\n")
            sb.append("\t").append("Program: ").append(metricId.program).append("\n")
            sb.append("\t").append("Source: ").append(metricId.source).append("\n")
            sb.append("\t").append("Name: ").append(metricId.name).append("\n")

            // Adding main metric measurement
            val name = metricId.name
            val count = metric.counters.entries.firstOrNull { it.key.eventName == name }
            if (count != null) {
                sb.append("\t").append("Counter: ").append(count.value)
            } else {
                val timer = metric.timers.entries.firstOrNull { it.key.eventName == name }
                if (timer != null) {
                    sb.append("\t").append("Timer: ").append(timer.value)
                }
            }

            sb.append("\n")

            sb.append("Minerva ID\n")
            sb.append("\t").append("Group ID: ").append(groupId).append("\n")
            sb.append("\t").append("Schema ID: ").append(schemaId).append("\n")
            sb.append("\t").append("Metric Key: ").append(metricId.name).append("\n")

            sb.append("Custom Dimensions:")
            // An empty map still gets a placeholder line, so the section is never blank.
            if (allDimensions.isEmpty()) sb.append("\n\tNo custom dimensions recorded")
            allDimensions.forEach { entry ->
                sb.append("\n")
                sb.append("\t").append(entry.key).append(": ").append(entry.value)
            }

            Log.i(logger.prefix + TAG, sb.toString())
        }
    }

    companion object {
        const val TAG = "MinervaMetricsWriter"
    }
}
