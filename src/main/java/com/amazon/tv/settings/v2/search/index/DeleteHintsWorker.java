/*
 * Deletes stored search hints in the background, either every hint or those tied to one package
 * name. Callers build the input with one of the two static prepareData methods, which store the
 * deletion type's name and, for a package deletion, the package name in WorkManager Data. doWork
 * reads the type back, calls a new SettingsSearchHintManager and records a DeleteHints metric.
 * Every path that finishes returns success, so WorkManager never retries this worker.
 */
package com.amazon.tv.settings.v2.search.index;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.v2.constants.MinervaConstants;
import com.amazon.tv.settings.v2.search.SettingsSearchHintManager;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.ImmutableList;

public class DeleteHintsWorker extends Worker {
    /**
     * Placeholder dimension values for the metric when a deletion is not limited to one package,
     * source id or source type.
     */
    private static final String ALL_PACKAGE_METRIC = "allPackages";
    private static final String ALL_SOURCE_ID_METRIC = "allSourceIds";
    private static final String ALL_SOURCE_TYPE_METRIC = "allSourceTypes";
    /**
     * These keys link the prepareData builders to doWork, so a change must be made on both sides.
     */
    private static final String KEY_DELETION_TYPE = "deletionType";
    private static final String KEY_DELETION_SPECIFIC_IDENTIFIER = "deletionIdentifier";
    private static final String TAG = Utils.getSafeTag("DeleteHintsWorker");
    private final Context mContext;
    private final Data mWorkData;

    public DeleteHintsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        mContext = appContext;
        mWorkData = workerParams.getInputData();
    }

    /**
     * prepare delete-all work Data
     */
    public static Data prepareDataForDeleteAllWork() {
        Data.Builder builder = new Data.Builder();
        builder.putString(KEY_DELETION_TYPE, DeletionType.DELETE_ALL.name());
        return builder.build();
    }

    /**
     * prepare package-specific delete work Data
     */
    public static Data prepareDataForPackageSpecificDelete(@Nullable String packageName) {
        Data.Builder builder = new Data.Builder();
        builder.putString(KEY_DELETION_TYPE, DeletionType.DELETE_PACKAGE_SPECIFIC.name());
        // A null packageName is stored as null, so doWork later logs an error and deletes nothing.
        builder.putString(KEY_DELETION_SPECIFIC_IDENTIFIER, packageName);
        return builder.build();
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "Deletion of search hints started");

        SettingsSearchHintManager manager = getSearchHintManager();
        // valueOf throws if the type key is missing or holds no DeletionType name, as with Data
        // not built by either prepare method, and the exception leaves doWork without a result.
        DeletionType deletionType = DeletionType.valueOf(mWorkData.getString(KEY_DELETION_TYPE));
        if (deletionType.equals(DeletionType.DELETE_ALL)) {
            // The deleted count is only logged; the metric below records DEFAULT_COUNT, not this
            // number.
            int deletedHints = manager.deleteAllHints();
            Log.i(SettingsSearchHintManager.TAG, "Deleted " + deletedHints + " search hints");
            Log.i(TAG, "All search hints deleted");
            emitMetric(
                    ALL_PACKAGE_METRIC,
                    ALL_SOURCE_ID_METRIC,
                    ALL_SOURCE_TYPE_METRIC,
                    "DeleteHints",
                    MinervaConstants.Common.DEFAULT_COUNT);
        } else if (deletionType.equals(DeletionType.DELETE_PACKAGE_SPECIFIC)) {
            String packageName = mWorkData.getString(KEY_DELETION_SPECIFIC_IDENTIFIER);
            if (packageName != null) {
                manager.deleteHintsMatchingSupplierPrefixIgnoringCase(packageName, false);
                Log.i(TAG, "Search hints for " + packageName + " deleted");
                // Only the package dimension is specific here; source id and type use the
                // placeholder values.
                emitMetric(
                        packageName,
                        ALL_SOURCE_ID_METRIC,
                        ALL_SOURCE_TYPE_METRIC,
                        "DeleteHints",
                        MinervaConstants.Common.DEFAULT_COUNT);
            } else {
                Log.e(TAG, "PackageName for deletion is null");
            }
        }
        // Also reached after a null package name, so a request that cannot be carried out is
        // finished, not retried.
        return Result.success();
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
        // Sends one metric named indexingWorkerValue; the key argument names the event, and the
        // package, source id and source type become its dimensions.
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
     * Written to the input Data by name() and read back with valueOf, so renaming a constant
     * changes which type strings doWork accepts.
     */
    public enum DeletionType {
        DELETE_ALL,
        DELETE_PACKAGE_SPECIFIC
    }
}
