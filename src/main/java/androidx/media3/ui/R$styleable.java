package androidx.media3.ui;

import com.amazon.storage.rro.metrics.IMetrics;

/**
 * Shrinker-merged holder: the process-wide RRO metrics emitter, set by the Application and read through
 * {@code com.amazon.tv.settingslib.R$id.getMetrics()}.
 */
public final class R$styleable {
    public static volatile IMetrics metricsInstance;

    private R$styleable() {
    }
}
