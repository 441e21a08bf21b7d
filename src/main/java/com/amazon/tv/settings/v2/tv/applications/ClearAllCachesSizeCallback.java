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
    public final ApplicationsActivity this$0;

    public ClearAllCachesSizeCallback(ApplicationsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onFinishedMeasuringApps(Map<String, AppSizeInfo> appsSizeInfo) {
        Log.i(ApplicationsActivity.TAG, "Finished computing application cache sizes. Will show clean all application caches popup");
        this.this$0.mAppSizeInfoMap = appsSizeInfo;
        this.this$0.runOnUiThread(new EmptyResultOrCacheDialogRunnable(this, 1));
    }
}
