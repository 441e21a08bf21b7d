/*
 * Receives the finished app size measurements and replaces the activity's mAppSizeInfoMap, which
 * the details providers read for each package. The follow-up lambda is passed to runOnUiThread, so
 * it runs on the UI thread whichever thread delivered this callback.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.util.Log;

import com.amazon.tv.settings.v2.search.EmptyResultOrCacheDialogRunnable;

import java.util.Map;

public final class ClearAllCachesSizeCallback implements ApplicationSizeComputer.MeasureAppsSizeCallback {
    public final ApplicationsActivity applicationsActivity;

    public ClearAllCachesSizeCallback(ApplicationsActivity applicationsActivity) {
        this.applicationsActivity = applicationsActivity;
    }

    @Override
    public final void onFinishedMeasuringApps(Map<String, AppSizeInfo> appsSizeInfo) {
        Log.i(ApplicationsActivity.TAG, "Finished computing application cache sizes. Will show clean all application caches popup");
        this.applicationsActivity.mAppSizeInfoMap = appsSizeInfo;
        this.applicationsActivity.runOnUiThread(new EmptyResultOrCacheDialogRunnable(this, 1));
    }
}
