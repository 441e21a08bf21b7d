package com.amazon.storage.dynamicoffload.service;

import android.util.Log;

import com.amazon.storage.dynamicoffload.ClearCacheFailureReason;
import com.amazon.storage.dynamicoffload.ClearCacheHelper;
import com.amazon.storage.dynamicoffload.metrics.MetricsReporterClearCache;

/**
 * Result of the Application's cache clearing. The failure reason comes unboxed: 1 USER_LOCKED, 2 NULL_CONFIG,
 * 3 OPERATION_FAILED ({@link ClearCacheFailureReason} ordinal + 1). Either way the job ends and the next run is
 * scheduled.
 */
public final class ClearCacheResultCallback implements ClearCacheHelper.ClearCacheCallback {
    public final ClearCacheService service;

    public ClearCacheResultCallback(final ClearCacheService service) {
        this.service = service;
    }

    public void onSuccess() {
        Log.i(ClearCacheService.TAG, "Cache cleared");
        MetricsReporterClearCache.logCounterMetric(1L, service, "ClearCacheSuccess");
        service.finishAndScheduleNext();
    }

    public void onFailure(final int reason) {
        final String name = ClearCacheFailureReason.values()[reason - 1].name();
        Log.e(ClearCacheService.TAG, "Cache clearing failed: " + name);
        MetricsReporterClearCache.logCounterMetric(1L, service, "ClearCacheFailure_" + name);
        service.finishAndScheduleNext();
    }
}
