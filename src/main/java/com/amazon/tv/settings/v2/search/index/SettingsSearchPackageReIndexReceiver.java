/*
 * Receives the re-index broadcast and turns it into a supplier-specific index request for the
 * named package. The request goes through the eligibility-checked entry point of the indexing
 * manager singleton.
 */
package com.amazon.tv.settings.v2.search.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.database.searchtable.Converters;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

public class SettingsSearchPackageReIndexReceiver extends BroadcastReceiver {
    private static final String TAG = Utils.getSafeTag("SettingsSearchPackageReIndexReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Received intent");
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "Received null intent");
            return;
        }
        if (!intent.getAction().equals("com.amazon.tv.device.settings.action.RE_INDEX_SETTINGS_SEARCH_DATA")) {
            Log.e(TAG, "Unintended intent action");
            return;
        }
        // Extras may be absent; with a null package name the manager records a metric and
        // schedules nothing.
        String indexPackage = intent.getStringExtra("packageName");
        SourceType sourceType = Converters.toSourceType(intent.getStringExtra("sourceType"));
        String sourceName = intent.getStringExtra("sourceName");
        Log.i(TAG, "Re indexing " + indexPackage + " " + sourceType + " " + sourceName);
        // Uses the checked path, so the broadcast has no effect unless the weblab and locale
        // checks pass.
        getSearchIndexingDataWorkersManager(context).startDataIndexingWorkers(
                IndexRequest.builder()
                        .indexAction(IndexAction.INDEX_SUPPLIER_SPECIFIC)
                        .packageName(indexPackage)
                        .sourceName(sourceName)
                        .sourceType(sourceType)
                        .build());
    }

    /**
     * Passes the application context because the singleton keeps the first caller's context in a
     * static field for as long as the process runs.
     */
    public SearchIndexingDataWorkersManager getSearchIndexingDataWorkersManager(@NonNull Context context) {
        return SearchIndexingDataWorkersManager.getInstance(context.getApplicationContext());
    }
}
