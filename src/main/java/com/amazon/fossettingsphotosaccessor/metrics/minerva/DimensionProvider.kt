package com.amazon.fossettingsphotosaccessor.metrics.minerva

import android.util.Pair

/**
 * A callback interface used to provide dimensions to the [MinervaMetricsWriter] at runtime for custom dimensions.
 */
fun interface DimensionProvider {
    /**
     * Returning null leaves this dimension out of the event for that write.
     */
    fun getDimension(): Pair<String, String>?
}
