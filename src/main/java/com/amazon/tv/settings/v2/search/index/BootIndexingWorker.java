/*
 * Starts the search-hints indexing pipeline by asking the shared SearchIndexingDataWorkersManager
 * to launch its data indexing workers with an INDEX_ALL_SETTINGS_REPLACED request.
 */
package com.amazon.tv.settings.v2.search.index;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.util.Utils;

public class BootIndexingWorker extends Worker {
    private static final String TAG = Utils.getSafeTag("BootIndexingWorker");

    public BootIndexingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Log.i(TAG, "Starting search hints indexing");
        SearchIndexingDataWorkersManager manager = SearchIndexingDataWorkersManager.getInstance(
                context);
        IndexRequest request =
                IndexRequest.builder()
                        .indexAction(IndexAction.INDEX_ALL_SETTINGS_REPLACED)
                        .build();
        manager.startDataIndexingWorkers(request);
        // Success is returned as soon as startDataIndexingWorkers comes back, so how those workers
        // turn out never makes WorkManager retry this one.
        return Result.success();
    }
}
