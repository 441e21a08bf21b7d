/*
 * Runs when the user confirms the clear-all-caches dialog. It queues one cache-clearing task per
 * package in the activity's mAppList, then records a single counter metric for the confirmation.
 * Each task is an ClearPackageCacheRunnable with its own new ClearCacheObserver, so every package
 * reports back separately.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

import java.util.ArrayList;

public final class ClearAllCachesConfirmListener implements DialogInterface.OnClickListener {
    public final ApplicationsActivity applicationsActivity;

    public ClearAllCachesConfirmListener(ApplicationsActivity applicationsActivity) {
        this.applicationsActivity = applicationsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        ApplicationsActivity applicationsActivity = this.applicationsActivity;
        for (ApplicationInfo application : applicationsActivity.mAppList) {
            try {
                String packageName = application.packageName;
                // Only the submission happens here, and the task runs later on the executor. The
                // catch below therefore covers a failure to queue one package and lets the loop go
                // on to the next.
                AsyncTaskManager.getExecutor(1, false).execute(new ClearPackageCacheRunnable(applicationsActivity, packageName, applicationsActivity.new ClearCacheObserver()));
            } catch (Exception e) {
                Log.e(ApplicationsActivity.TAG, "Error when clearing the cache for package: " + application.packageName, e);
            }
        }
        // The metric is recorded once per click, after every package has been tried, whether or
        // not any submission failed.
        ArrayList<Pair<String, String>> logs = new ArrayList<>();
        logs.add(Pair.create("source", "menu"));
        logs.add(Pair.create("sourceKey", "clear_all_application_caches_confirm"));
        MinervaMetricHelper.recordCounterMetrics(applicationsActivity.mContext, "iwbyfje5", "b68j/2/02330400", "sourceCounter", logs);
    }
}
