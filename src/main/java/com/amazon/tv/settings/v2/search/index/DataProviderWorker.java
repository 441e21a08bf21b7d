package com.amazon.tv.settings.v2.search.index;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.constants.MinervaConstants;
import com.amazon.tv.settings.v2.search.SettingsSearchHintManager;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Abstract worker class from which individual data provider workers are derived.
 *
 * <p>This class provides a template for triggering work and handling its response. The method
 * {@link #doWork()} needs to be overridden by the sub-classes, which report their results through
 * {@link #onDataFetchComplete(List, WorkDetails)}. Individual sub-classes are responsible for
 * implementation, based on the request they are handling.
 */
public abstract class DataProviderWorker extends ListenableWorker {

    protected static final String KEY_PACKAGE_NAME = "package_name";
    protected final Data mWorkData;
    protected final Context mContext;
    protected ExecutorService mExecutorService;
    private static final String TAG = Utils.getSafeTag("DataProviderWorker");
    /**
     * Caps the number of runs per work request; startWork and finalizeWorkBySettingResult both
     * check against it.
     */
    private static final int MAX_ATTEMPTS = 3;
    private final String workTag;
    /**
     * Completed exactly once, in finalizeWorkBySettingResult, after the results are processed;
     * WorkManager waits on this future.
     */
    private SettableFuture<Result> workResult;
    private long workStartTime;

    public DataProviderWorker(
            @NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.mContext = appContext;
        this.mWorkData = getInputData();
        // Joins all work tags with "+" so the log line about exhausted retries names the request,
        // e.g. tags "a" and "b" give "a+b".
        this.workTag =
                workerParams.getTags().stream()
                        .map(s -> s.toString())
                        .collect(Collectors.joining("+"));
    }

    /**
     * Abstract method that is responsible for initiating the data fetch work. Need to be overridden
     * by child classes
     */
    public abstract void doWork();

    /**
     * ERROR maps to success so that WorkManager does not reschedule a failure a retry cannot cure.
     * Only RETRY can produce Result.retry().
     */
    private void finalizeWorkBySettingResult(ResultStatus workResultStatus) {
        switch (workResultStatus) {
            case SUCCESSFUL:
            case ERROR:
                workResult.set(Result.success());
                break;
            case RETRY:
                // getRunAttemptCount() starts at 0, so with MAX_ATTEMPTS 3 the runs with counts 0
                // and 1 may retry, and count 2 settles as success.
                if ((getRunAttemptCount() + 1) < MAX_ATTEMPTS) {
                    workResult.set(Result.retry());
                } else {
                    workResult.set(Result.success());
                }
                break;
        }
    }

    /**
     * Emits Metric for the indexing worker.
     *
     * @param indexingWorkerValue Value of the metric
     */
    public void emitMetric(
            String packageName,
            String dataProviderSourceIdentifier,
            String dataSourceType,
            String indexingWorkerKey,
            Long indexingWorkerValue) {
        MinervaMetricHelper.recordDataMetrics(
                mContext,
                "YOUR_MINERVA_ORG_ID",
                "YOUR_MINERVA_APP_ID",
                "indexingWorkerValue",
                indexingWorkerValue,
                ImmutableList.of(
                        Pair.create("indexingWorkerKey", indexingWorkerKey),
                        Pair.create("packageName", packageName),
                        Pair.create(
                                "sourceIdentifier",
                                dataProviderSourceIdentifier),
                        Pair.create(
                                "dataSourceType",
                                dataSourceType)));
    }

    /**
     * Method to return searchHintManager. It returns a new instance of searchHintManager on each
     * call.
     *
     * @return search hint manager
     */
    public SettingsSearchHintManager getSearchHintManager() {
        return new SettingsSearchHintManager();
    }

    /**
     * Called when the source packages have finished processing. The results are processed on the
     * worker's executor, so the method does not block.
     *
     * @param searchHintsList List of hint data parse from search-hints metadata provided by the
     *     source packages
     */
    public void onDataFetchComplete(List<SearchHint> searchHintsList, WorkDetails workDetails) {
        // Processing runs on the worker's single-thread executor, so callers return at once and
        // follow work already queued there.
        mExecutorService.submit(
                () -> {
                    try {
                        final long WORK_END_TIME = System.currentTimeMillis();
                        final long DURATION = WORK_END_TIME - workStartTime;
                        Log.i(
                                TAG,
                                String.format(
                                        "Work %s finished in %d (ms) with result = %s",
                                        workDetails.getId(), DURATION, workDetails.getResultStatus()));
                        Log.d(TAG, "Hints data: " + searchHintsList);
                        emitMetric(
                                workDetails.getPackageName(),
                                workDetails.getSourceIdentifier(),
                                workDetails.getSourceType().name(),
                                "WorkResult-" + workDetails.getResultStatus(),
                                MinervaConstants.Common.DEFAULT_COUNT);
                        emitMetric(
                                workDetails.getPackageName(),
                                workDetails.getSourceIdentifier(),
                                workDetails.getSourceType().name(),
                                "IndexingWorkerTimeTakenMs",
                                DURATION);
                        // Only a SUCCESSFUL fetch writes to the database; ERROR and RETRY leave
                        // the stored hints unchanged.
                        if (workDetails
                                .getResultStatus()
                                .equals(ResultStatus.SUCCESSFUL)) {
                            writeSearchHintsToDb(
                                    searchHintsList,
                                    workDetails.getPackageName(),
                                    workDetails.getSourceIdentifier(),
                                    workDetails.getSourceType());
                        }
                    } catch (Exception e) {
                        Log.wtf(TAG, "unknown exception while processing search hint results.", e);
                        emitMetric(
                                workDetails.getPackageName(),
                                workDetails.getSourceIdentifier(),
                                workDetails.getSourceType().name(),
                                "IndexingWorkerIngestionError",
                                MinervaConstants.Common.DEFAULT_COUNT);
                    } finally {
                        // Shuts down the executor once this last task runs; no further work can be
                        // submitted to it for this run.
                        mExecutorService.shutdown();
                        // Completes the future from the status the subclass reported, even if
                        // processing threw.
                        finalizeWorkBySettingResult(workDetails.getResultStatus());
                    }
                });
    }

    /** This method is triggered for each work request */
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Guards against runs beyond the limit by reporting success at once, which ends the
        // retries without calling doWork.
        if (getRunAttemptCount() >= MAX_ATTEMPTS) {
            Log.e(TAG, "Retries exhausted for work with tag: " + workTag);
            return Futures.immediateFuture(Result.success());
        } else {
            // A new future, start time and executor are created on every run, so state from an
            // earlier attempt is not reused.
            workResult = SettableFuture.create();
            workStartTime = System.currentTimeMillis();
            mExecutorService = Executors.newSingleThreadExecutor();
            // doWork runs off the calling thread; subclasses must eventually call
            // onDataFetchComplete, or workResult is never set.
            mExecutorService.submit(this::doWork);
            return workResult;
        }
    }

    /**
     * Writes a list of search hints along with their details into the settings search hint database;
     * {@link SearchHintDatabase}
     *
     * @param searchHintsList list of search hint extracted from a source package manifest
     * @param packageName package name of the data source app
     * @param dataProviderSourceIdentifier unique identifier of the data provider within the app
     * @param dataSourceType data type of the data provider supplier
     */
    public void writeSearchHintsToDb(
            List<SearchHint> searchHintsList,
            String packageName,
            String dataProviderSourceIdentifier,
            SourceType dataSourceType) {
        // The raw count is sent before storing, so the stored and ignored counts that come after
        // can be compared with it.
        final int sizeOfHintList = searchHintsList.size();
        emitMetric(
                packageName,
                dataProviderSourceIdentifier,
                dataSourceType.name(),
                "RawHintsSize",
                Integer.valueOf(sizeOfHintList).longValue());
        final long dbWriteStartTime = System.currentTimeMillis();

        // first: number of stored hints, second: number of ignored hints
        android.support.v4.util.Pair<Integer, Integer> counts =
                getSearchHintManager()
                        .storeSearchHintsForSupplier(
                                packageName,
                                dataProviderSourceIdentifier,
                                dataSourceType,
                                searchHintsList);

        final long dbWriteEndTime = System.currentTimeMillis();
        emitMetric(
                packageName,
                dataProviderSourceIdentifier,
                dataSourceType.name(),
                "IndexingWorkerDbWriteTimeMs",
                dbWriteEndTime - dbWriteStartTime);
        emitMetric(
                packageName,
                dataProviderSourceIdentifier,
                dataSourceType.name(),
                "ProcessedHintsSize",
                Integer.valueOf(counts.first).longValue());
        emitMetric(
                packageName,
                dataProviderSourceIdentifier,
                dataSourceType.name(),
                "IgnoredHintsSize",
                Integer.valueOf(counts.second).longValue());
    }

    /** Signals the result of the work done. */
    public enum ResultStatus {
        SUCCESSFUL,
        ERROR,
        RETRY
    }

    @lombok.Data
    public static class WorkDetails {
        @lombok.NonNull private String packageName;
        @lombok.NonNull private String sourceIdentifier;
        @lombok.NonNull private SourceType sourceType;
        @lombok.NonNull private ResultStatus resultStatus;

        public String getId() {
            // The id is used in log lines, e.g. package "p", identifier "s", type T gives "p/s/T".
            return String.format("%s/%s/%s", packageName, sourceIdentifier, sourceType);
        }
    }
}
