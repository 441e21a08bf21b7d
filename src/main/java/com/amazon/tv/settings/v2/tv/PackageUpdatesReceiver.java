/*
 * Reacts to package broadcasts. When the app's own package is replaced, it queues a full settings
 * re-index through SearchIndexingDataWorkersManager. Then, if the RRO installation feature is
 * supported, it hands the same intent to PackageUpdateReceiver. Other actions are logged as errors
 * but still reach the RRO delegate.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.storage.rro.PackageUpdateReceiver;
import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * This class determines which action should be taken depending on the type of intent received
 */
public class PackageUpdatesReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(PackageUpdatesReceiver.class.getSimpleName());

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or a null action skips both the indexing and the RRO delegation.
        if (intent != null && intent.getAction() != null) {
            if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // Create an index request and add it to queue
                SearchIndexingDataWorkersManager.getInstance(context.getApplicationContext()).startDataIndexingWorkers(
                        IndexRequest.builder()
                                .indexAction(IndexAction.INDEX_ALL_SETTINGS_REPLACED)
                                .build());
            } else {
                Log.e(TAG, "Unintended intent action");
            }

            // Delegates to the RRO Install Receiver
            if (com.amazon.storage.rro.Utils.isRROInstallationFeatureSupported(context)) {
                Log.i(TAG,"RRO Installation feature supported, delegating to the RRO receiver.");
                // The application context is passed instead of the receiver's context, as in the
                // indexing call above.
                new PackageUpdateReceiver().onReceive(context.getApplicationContext(), intent);
            }
        } else {
            Log.e(TAG, "Received null intent");
        }
    }
}
