/*
 * Turns an index request into an ordered WorkManager chain. The chain first deletes stored hints
 * and then retrieves search data for each eligible configured package. One public entry point
 * first checks the weblab treatment and the default locale. Both entry points then rebuild an
 * id-to-package-info map from the remote config, keeping only entries whose package is installed.
 * A full reindex queues a delete-all worker plus workers for every mapped entry. A package or
 * supplier reindex queues a package-specific delete plus workers for ids starting with that
 * package name. Every request goes into the shared pending queue, which
 * scheduleDataWorkersSerially drains into one uniquely named chain.
 */
package com.amazon.tv.settings.v2.search.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.amazon.tv.settings.v2.remoteconfig.ConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsSearchConfigProvider;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$DataProviderServicePackageInfo;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$JsonPackageInfo;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$SearchIndexPackageInfo;
import com.amazon.tv.settings.v2.search.models.SettingsSearchConfig;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.weblab.WeblabManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SearchIndexingDataWorkersManager {
    private static final String TAG = Utils.getSafeTag("SearchIndexingDataWorkersManager");

    public static final String SETTINGS_SEARCH_DATA_INDEX_JOB_GROUP_NAME = "SearchDataIndexJobsGroup";
    private static final String DELETE_HINTS_FOR_PACKAGE_TAG = "DeleteHintsForPackage-";
    private static final String DELETE_ALL_HINTS_TAG = "DeleteAllHints";
    private final ConfigProvider<SettingsSearchConfig> mConfig;
    private final Context mContext;
    private final WorkManager mWorkManager;
    private final WeblabManager mWeblabManager;
    /**
     * Config entries keyed by their id, filled by prepareIndexableItemsMapFromConfigStore. Because
     * it is a LinkedHashMap it keeps config order, so a full reindex chains its data workers in
     * that order.
     */
    private final Map<String, SearchPackageIndex$SearchIndexPackageInfo> mSearchIndexPackageInfoMap;
    /**
     * Work requests waiting to be chained. Producers add the delete worker first and then the data
     * workers, and scheduleDataWorkersSerially empties the queue, so the head of the queue runs
     * first.
     */
    private final Queue<OneTimeWorkRequest> mPendingWorks;
    /**
     * Holds the lazily built singleton; volatile so the double-checked read in getInstance sees a
     * fully constructed object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SearchIndexingDataWorkersManager instance;

    /**
     * Builds the singleton on first call with the library's WorkManager, a config provider and a
     * weblab manager. If the weblab manager cannot be obtained, a failure counter is recorded and
     * the manager is still created with a null weblab. With a null weblab,
     * checkIndexingEligibility returns false on every call.
     */
    public static synchronized SearchIndexingDataWorkersManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchIndexingDataWorkersManager.class) {
                if (instance == null) {
                    WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
                    SettingsSearchConfigProvider configProvider = new SettingsSearchConfigProvider(context);
                    WeblabManager weblabManager = null;
                    try {
                        weblabManager = WeblabManager.getInstance(context);
                    } catch (Exception e) {
                        Log.e(TAG, "Error instantiating weblab manager", e);
                        MinervaMetricHelper.recordCounterMetrics(context, "rk4m0rfq", "48qx/2/02330460",
                                "searchIndexCounter",
                                Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexWeblabFailure")));
                    }
                    instance = new SearchIndexingDataWorkersManager(context,
                            configProvider,
                            workManager,
                            weblabManager);
                }
            }
        }
        return instance;
    }

    /**
     * Dependencies are passed in, so a caller can supply its own config provider, WorkManager and
     * weblab manager; the map and the queue start empty.
     */
    public SearchIndexingDataWorkersManager(Context context,
                                            ConfigProvider<SettingsSearchConfig> config,
                                            WorkManager workManager,
                                            WeblabManager weblabManager) {
        this.mContext = context;
        this.mConfig = config;
        this.mWorkManager = workManager;
        this.mWeblabManager = weblabManager;
        this.mSearchIndexPackageInfoMap = new LinkedHashMap<>();
        this.mPendingWorks = new LinkedList<>();
    }

    /**
     * Entry point that schedules nothing unless checkIndexingEligibility passes.
     */
    public void startDataIndexingWorkers(IndexRequest indexRequest) {
        if (!checkIndexingEligibility()) {
            return;
        }
        startDataIndexingWorkersInternal(indexRequest);
    }

    /**
     * Same scheduling as startDataIndexingWorkers, but skips the weblab and locale checks.
     */
    public void startDataIndexingWorkersWithoutValidation(IndexRequest indexRequest) {
        startDataIndexingWorkersInternal(indexRequest);
    }

    /**
     * Checks if indexing is eligible to start.
     * This method verifies if the prerequisites for indexing are met, including the weblab being dialed up
     * and the locale being supported.
     *
     * @return true if indexing is eligible to start, false otherwise.
     */
    private boolean checkIndexingEligibility() {
        Log.i(TAG, "Checking the Search Indexing prerequsites.");
        // Indexing continues only when the treatment string is exactly "T1"; any other treatment,
        // or a missing weblab manager, stops here.
        boolean isWBLDown = true;
        if (mWeblabManager != null) {
            String weblabTreatment = mWeblabManager.getTreatmentAndRecordTrigger("FTV_SETTINGS_SEARCH_RELEASE_V2_1256578");
            if (!weblabTreatment.equals("T1")) {
                isWBLDown = false;
            }
        } else {
            Log.e(Utils.TAG, "Could not get weblab state for settings search");
            isWBLDown = false;
        }
        if (!isWBLDown) {
            Log.i(TAG, "Search Indexing workers are not started because weblab is not yet dialed up.");
            return false;
        }

        // Checked only after the weblab gate passes, using the device default locale.
        Locale currentLocale = Locale.getDefault();
        if (!isLocaleSupported(currentLocale)) {
            Log.i(TAG, "Search Indexing workers are not started because locale is not supported. "
                    + "Current Locale: " + currentLocale.toLanguageTag());
            return false;
        }
        return true;
    }

    private void startDataIndexingWorkersInternal(IndexRequest indexRequest) {
        // Counts every start, tagged with the requested action, before the request is validated.
        MinervaMetricHelper.recordCounterMetrics(mContext,
                "rk4m0rfq",
                "48qx/2/02330460",
                "searchIndexCounter",
                Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexStartTrigger-" + indexRequest.getIndexAction())));

        Log.i(TAG, "Starting the search data indexing workers.");
        // Must run before either branch, since both read ids from mSearchIndexPackageInfoMap.
        prepareIndexableItemsMapFromConfigStore();

        // Any action other than package-specific or supplier-specific, including a null action,
        // takes the full path.
        boolean isReIndexCompletely = shouldReIndexCompletely(indexRequest.getIndexAction());

        // The delete-all worker is queued before the data workers, so it heads the chain and
        // stored hints are removed before new data is fetched.
        if (isReIndexCompletely) {
            scheduleDeleteAllHintsWorker();
            startDataIndexingWorkers(mSearchIndexPackageInfoMap.keySet(), isReIndexCompletely);
        } else {
            MinervaMetricHelper.recordCounterMetrics(mContext,
                    "rk4m0rfq",
                    "48qx/2/02330460",
                    "searchIndexCounter",
                    Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexStartPackage-" + indexRequest.getPackageName())));

            // A null package name stops here, after the metric above, and nothing is queued for
            // this request.
            if (indexRequest.getPackageName() == null) {
                Log.e(TAG, "Invalid package to index");
                return;
            }
            // Deletes only this package's hints, then chains workers for the ids that start with
            // the package name.
            scheduleDeletePackageSpecificHintsWorker(indexRequest.getPackageName());
            startDataIndexingWorkers(getSearchIndexPackageInfoListForPackageName(
                    indexRequest.getPackageName()), isReIndexCompletely);
        }
    }

    /**
     * Queues one retrieval worker for each id that is still in the map and enabled, skipping the
     * rest, then hands the whole queue to the chain builder. Even when no id qualifies, the chain
     * is still built from any delete worker already queued.
     */
    private void startDataIndexingWorkers(Set<String> itemIds, boolean isReIndexCompletely) {
        for (String indexItemId : itemIds) {
            SearchPackageIndex$SearchIndexPackageInfo packageInfo = mSearchIndexPackageInfoMap.get(indexItemId);
            if (packageInfo != null && packageInfo.isEnabled()) {
                prepareDataRetrievalWorkQueue(packageInfo);
            }
        }
        scheduleDataWorkersSerially(isReIndexCompletely);
        Log.i(TAG, "Indexing workers scheduling completed.");
        Log.d(TAG, String.format("Items Ids that were indexed: (%d) %s",
                itemIds.size(),
                itemIds));
    }

    /**
     * Records the config schema version, the config version and the number of package entries in
     * the config as metrics. That count is taken before the installed-package filter.
     */
    private void emitIndexConfigMetadataMetrics(SettingsSearchConfig indexingDataConfig) {
        MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq", "48qx/2/02330460", "searchIndexCounter",
                Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexConfigSchemaVersion-" + indexingDataConfig.getSchemaVersion().toString())));
        MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq", "48qx/2/02330460", "searchIndexCounter",
                Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexConfigVersion-" + indexingDataConfig.getVersion().toString())));
        MinervaMetricHelper.recordDataMetrics(mContext, "rk4m0rfq", "48qx/2/02330460", "searchIndexCounter",
                (long) indexingDataConfig.getSearchIndexPackageInfo().size(),
                Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexableItemsSize")));
    }

    /**
     * Elapsed wall-clock time since startTime in milliseconds; for example, a start of 1000 and a
     * current time of 1250 give 250.
     */
    private void emitIndexConfigTimeTakenMetrics(long startTime) {
        Long timeTaken = System.currentTimeMillis() - startTime;
        MinervaMetricHelper.recordTimerMetrics(mContext, "rk4m0rfq", "48qx/2/02330460", "searchIndexCounter",
                timeTaken, Collections.singletonList(Pair.create("searchIndexMetricKey", "indexableItemsPreparationTimeMs")));
    }

    /**
     * Reads the remote config and adds each entry that has an id and an installed package to
     * mSearchIndexPackageInfoMap, overwriting any entry with the same id. Timing metrics are
     * emitted on both the null-config path and the normal path.
     */
    private void prepareIndexableItemsMapFromConfigStore() {
        Log.i(TAG, "Preparing indexable items from config.");
        long startTimeInMs = System.currentTimeMillis();
        SettingsSearchConfig indexingDataConfig = mConfig.getConfig();
        if (indexingDataConfig == null) {
            Log.e(TAG, "Indexing data config is null, no indexable candidates were found.");
            emitIndexConfigTimeTakenMetrics(startTimeInMs);
            MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq", "48qx/2/02330460", "searchIndexCounter",
                    Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexConfigNull")));
            return;
        }

        for (SearchPackageIndex$SearchIndexPackageInfo indexItem : indexingDataConfig.getSearchIndexPackageInfo()) {
            // Entries without an id cannot be keyed in the map, so they are skipped.
            if (!indexItem.getId().isPresent()) {
                continue;
            }

            String packageName = indexItem.getPackageName();
            // Only index items whose package is installed on the device
            boolean isPackageInstalled = false;
            if (packageName != null && !packageName.isEmpty()) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, which leaves isPackageInstalled false.
                    mContext.getPackageManager().getPackageInfo(packageName, 0);
                    isPackageInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(com.amazon.tv.settings.v2.Utils.S_TAG, "Package not found: " + packageName);
                }
            } else {
                Log.w(com.amazon.tv.settings.v2.Utils.S_TAG, "Package name is null or empty.");
            }
            if (isPackageInstalled) {
                mSearchIndexPackageInfoMap.put(indexItem.getId().get(), indexItem);
            }
        }
        emitIndexConfigMetadataMetrics(indexingDataConfig);
        emitIndexConfigTimeTakenMetrics(startTimeInMs);
    }

    /**
     * Prefix match on the map's ids, in map order; for example, package "com.a" selects ids
     * "com.a.x" and "com.a.y". The set is empty when no id matches.
     */
    private Set<String> getSearchIndexPackageInfoListForPackageName(String packageName) {
        Set<String> searchIndexPackageInfoList = new LinkedHashSet<>();
        for (String packageInfo : mSearchIndexPackageInfoMap.keySet()) {
            if (packageInfo.startsWith(packageName)) {
                searchIndexPackageInfoList.add(packageInfo);
            }
        }
        return searchIndexPackageInfoList;
    }

    /**
     * Builds a delete request scoped to packageName and queues it; nothing reaches WorkManager
     * until scheduleDataWorkersSerially runs.
     */
    private void scheduleDeletePackageSpecificHintsWorker(String packageName) {
        Data inputData = DeleteHintsWorker.prepareDataForPackageSpecificDelete(packageName);
        OneTimeWorkRequest deletePackageSpecificHintsWorkerRequest =
                new OneTimeWorkRequest.Builder(DeleteHintsWorker.class)
                        .addTag(DELETE_HINTS_FOR_PACKAGE_TAG)
                        .setInputData(inputData)
                        .build();
        mPendingWorks.add(deletePackageSpecificHintsWorkerRequest);
        Log.i(TAG, "Scheduling delete package " + packageName + " specific hints worker");
    }

    /**
     * Queues a request that deletes all stored hints; it is added before any data worker, so it
     * runs first in the chain.
     */
    private void scheduleDeleteAllHintsWorker() {
        Data inputData = DeleteHintsWorker.prepareDataForDeleteAllWork();
        OneTimeWorkRequest deleteHintsWorkerRequest = new OneTimeWorkRequest.Builder(DeleteHintsWorker.class)
                .addTag(DELETE_ALL_HINTS_TAG)
                .setInputData(inputData)
                .build();
        mPendingWorks.add(deleteHintsWorkerRequest);
        Log.i(TAG, "Scheduling delete all hints worker");
    }

    /**
     * Compares the locale's BCP 47 tag exactly against the configured list; for example, en-US
     * matches "en-US" but en-AU does not. A null config or a null list means unsupported, and an
     * empty list falls back to the built-in tags below.
     */
    private boolean isLocaleSupported(Locale locale) {
        SettingsSearchConfig indexingDataConfig = mConfig.getConfig();
        if (indexingDataConfig == null || mConfig.getConfig().getSupportedLocales() == null) {
            return false;
        }
        List<String> supportedLocales = new ArrayList<>(mConfig.getConfig().getSupportedLocales());
        if (supportedLocales.isEmpty()) {
            // Fallback used only when the configured list is empty; Locale.FRENCH gives the
            // language-only tag "fr", so plain French matches as well.
            String[] languages = {
                    Locale.US.toLanguageTag(),
                    Locale.UK.toLanguageTag(),
                    Locale.GERMANY.toLanguageTag(),
                    Locale.CANADA.toLanguageTag(),
                    Locale.CANADA_FRENCH.toLanguageTag(),
                    Locale.FRENCH.toLanguageTag(),
                    Locale.FRANCE.toLanguageTag(),
                    Locale.ITALY.toLanguageTag(),
                    new Locale("es", "ES").toLanguageTag(),
                    new Locale("pt", "BR").toLanguageTag()
            };
            supportedLocales = Collections.unmodifiableList(Arrays.asList(languages));
        }
        Log.i(TAG, "Supported locales: " + supportedLocales);
        String language = locale.toLanguageTag();
        return supportedLocales.contains(language);
    }

    /**
     * The first request opens the unique chain under the group name, and each later one is
     * attached with then. A request therefore starts only after the previous one succeeds. The
     * chain is enqueued once, after the queue is empty.
     */
    private void scheduleDataWorkersSerially(boolean isCompleteReIndexing) {
        WorkManager workManager = mWorkManager;
        // REPLACE cancels any running or pending chain under the group name, which fits a full
        // reindex. APPEND_OR_REPLACE queues a package reindex after the existing chain, so it
        // cannot interleave with it, or starts a new chain if that one failed or was cancelled.
        ExistingWorkPolicy existingWorkPolicy = isCompleteReIndexing ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND_OR_REPLACE;
        Log.i(TAG, String.format("Using work policy %s", existingWorkPolicy));
        WorkContinuation workContinuation = null;
        while (!mPendingWorks.isEmpty()) {
            OneTimeWorkRequest work = mPendingWorks.poll();
            if (workContinuation == null) {
                workContinuation = workManager.beginUniqueWork(
                        SETTINGS_SEARCH_DATA_INDEX_JOB_GROUP_NAME,
                        existingWorkPolicy,
                        work);
            } else {
                workContinuation = workContinuation.then(work);
            }
        }
        // Null when the queue was empty; then nothing is enqueued and existing work under the
        // group name is left untouched.
        if (workContinuation != null) {
            workContinuation.enqueue();
        }
    }

    private boolean shouldReIndexCompletely(IndexAction indexAction) {
        return indexAction != IndexAction.INDEX_PACKAGE_SPECIFIC && indexAction != IndexAction.INDEX_SUPPLIER_SPECIFIC;
    }

    /**
     * Picks the worker class from the entry's runtime type and tags the request with the entry id.
     * Retries use linear backoff starting at 10 seconds (10 s, 20 s, 30 s and so on). An entry of
     * any other type gets no request, only a metric.
     */
    private void prepareDataRetrievalWorkQueue(SearchPackageIndex$SearchIndexPackageInfo indexJob) {
        if (!indexJob.getId().isPresent()) {
            Log.e(TAG, "Invalid package id: " + indexJob);
            return;
        }
        String id = indexJob.getId().get();
        OneTimeWorkRequest workRequest = null;
        if (indexJob instanceof SearchPackageIndex$JsonPackageInfo) {
            Data inputData = JsonDataProviderWorker.prepareDataForWork(indexJob);
            workRequest = new OneTimeWorkRequest.Builder(JsonDataProviderWorker.class)
                    .addTag(id)
                    .setInputData(inputData)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                    .build();
        } else if (indexJob instanceof SearchPackageIndex$DataProviderServicePackageInfo) {
            Data inputData = DynamicDataProviderWorker.prepareDataForWork(indexJob);
            workRequest = new OneTimeWorkRequest.Builder(DynamicDataProviderWorker.class)
                    .addTag(id)
                    .setInputData(inputData)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            Log.e(TAG, "Unknown index data source: " + indexJob);
            MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq", "48qx/2/02330460", "searchIndexCounter",
                    Collections.singletonList(Pair.create("searchIndexMetricKey", "IndexUnknownDataSource")));
        }
        if (workRequest != null) {
            mPendingWorks.add(workRequest);
        }
    }
}
