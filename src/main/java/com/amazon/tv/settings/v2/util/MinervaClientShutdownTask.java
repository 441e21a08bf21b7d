package com.amazon.tv.settings.v2.util;

/**
 * Flushes the metrics client: run on the metric thread when the application terminates, after the
 * events queued before it.
 */
public final class MinervaClientShutdownTask implements Runnable {
    @Override
    public final void run() {
        if (MinervaMetricHelper.sMinervaClient != null) {
            MinervaMetricHelper.sMinervaClient.shutdown();
        }
    }
}
