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
    public final ClearCacheRemoteConfig this$0;
    public final MetricsReporterClearCache val$metricsReporterClearCache;
    public final Context val$context;
    public final JSONObject val$defaultConfigObject;
    public final SyncFinishCallback val$syncFinishCallback;

    /**
     * Captures the config owner, the service (used as the context for metrics and configuration
     * access), the default configuration and the finish callback for the follow-up task.
     */
    public ClearCacheConfigSyncCallback(ClearCacheRemoteConfig config, MetricsReporterClearCache metricsReporterClearCache,
            ClearCacheService service, JSONObject defaultConfigObject, ClearCacheSyncFinishCallback syncFinishCallback) {
        this.this$0 = config;
        this.val$metricsReporterClearCache = metricsReporterClearCache;
        this.val$context = service;
        this.val$defaultConfigObject = defaultConfigObject;
        this.val$syncFinishCallback = syncFinishCallback;
    }

    @Override
    public void onSuccess(JSONObject configObject) {
        Log.i(ClearCacheRemoteConfig.TAG, "Cache Clear Sync successful : " + configObject.toString());
        MetricsReporterClearCache.logCounterMetric(1L, this.val$context, "ClearCacheArcusSyncSuccess");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new ClearCacheConfigReadTask(this.this$0, configObject, this.val$context, this.val$defaultConfigObject, this.val$syncFinishCallback));
        // Shutdown only stops new submissions, so the queued task still runs and the thread exits
        // after it.
        executorService.shutdown();
    }

    @Override
    public void onFailure(Exception exception) {
        Log.e(ClearCacheRemoteConfig.TAG, "Failed to sync cache clear config",
            exception);
        MetricsReporterClearCache.logCounterMetric(1L,
            this.val$context, "ClearCacheArcusSyncFailure");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // A null remote object is the signal for the task to take its fallback path.
        executorService.execute(new ClearCacheConfigReadTask(this.this$0, null,
            this.val$context, this.val$defaultConfigObject, this.val$syncFinishCallback));
        executorService.shutdown();
    }
}
