package androidx.media3.ui;

import com.amazon.storage.rro.metrics.IMetrics;

/**
 * Shrinker-merged holder: the process-wide RRO metrics emitter, set by the Application and read through
 * {@code com.amazon.tv.settingslib.RROMetricsRecorder.getMetrics()}.
 */
public final class SharedInstances {
    public static volatile IMetrics metricsInstance;
    /** The remote 413 paired-state getter, made once per process by the Remote413 service or worker. */
    public static com.amazon.tv.settings.v2.connectivity.IRemote413PairedStateGetter sPairedDeviceInfoGetter;

    private SharedInstances() {
    }
}
