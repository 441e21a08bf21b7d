/*
 * Receives the outcome of the remote configuration sync and hands the rest of the work to a
 * ClearCacheConfigReadTask task on a new single-thread executor. Parsing and the finish callback
 * therefore run off the caller's thread. On success the synced JSON is passed along. On failure
 * null is passed, which makes the task fall back to the locally stored configuration. Both
 * outcomes also log a counter metric.
 */
package com.amazon.storage.dynamicoffload;

import android.content.Context;
import android.util.Log;

import com.amazon.storage.dynamicoffload.metrics.MetricsReporterClearCache;
import com.amazon.storage.dynamicoffload.service.ClearCacheService;
import com.amazon.storage.dynamicoffload.service.ClearCacheSyncFinishCallback;
import com.amazon.tv.arcusconfig.ArcusConfigManagerSyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class ClearCacheConfigSyncCallback implements ArcusConfigManagerSyncTask.ArcusConfigManagerSyncTaskCallback {
    public final ClearCacheRemoteConfig config;
    public final MetricsReporterClearCache metricsReporterClearCache;
    public final Context context;
    public final JSONObject defaultConfigObject;
    public final SyncFinishCallback syncFinishCallback;

    /**
     * Captures the config owner, the service (used as the context for metrics and configuration
     * access), the default configuration and the finish callback for the follow-up task.
     */
    public ClearCacheConfigSyncCallback(ClearCacheRemoteConfig config, MetricsReporterClearCache metricsReporterClearCache,
            ClearCacheService service, JSONObject defaultConfigObject, ClearCacheSyncFinishCallback syncFinishCallback) {
        this.config = config;
        this.metricsReporterClearCache = metricsReporterClearCache;
        this.context = service;
        this.defaultConfigObject = defaultConfigObject;
        this.syncFinishCallback = syncFinishCallback;
    }

    @Override
    public void onSuccess(JSONObject configObject) {
        Log.i(ClearCacheRemoteConfig.TAG, "Cache Clear Sync successful : " + configObject.toString());
        MetricsReporterClearCache.logCounterMetric(1L, this.context, "ClearCacheArcusSyncSuccess");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new ClearCacheConfigReadTask(this.config, configObject, this.context, this.defaultConfigObject, this.syncFinishCallback));
        // Shutdown only stops new submissions, so the queued task still runs and the thread exits
        // after it.
        executorService.shutdown();
    }

    @Override
    public void onFailure(Exception exception) {
        Log.e(ClearCacheRemoteConfig.TAG, "Failed to sync cache clear config",
            exception);
        MetricsReporterClearCache.logCounterMetric(1L,
            this.context, "ClearCacheArcusSyncFailure");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // A null remote object is the signal for the task to take its fallback path.
        executorService.execute(new ClearCacheConfigReadTask(this.config, null,
            this.context, this.defaultConfigObject, this.syncFinishCallback));
        executorService.shutdown();
    }
}
