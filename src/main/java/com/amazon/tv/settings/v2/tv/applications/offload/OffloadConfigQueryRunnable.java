/*
 * A Runnable that queries the offload content provider for preference rows, folds them into an
 * OffloadConfig and hands it to the activity. Each row carries a name and a value; the two names
 * it recognises set the support flag and the unsupported-apps list, and it ignores all others. It
 * stores the result on the activity's mOffloadConfig field and only then posts a follow-up
 * runnable to the UI thread.
 */
package com.amazon.tv.settings.v2.tv.applications.offload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.amazon.storage.offload.OffloadContractConstants;
import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.tv.applications.RefreshAppOptionsRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OffloadConfigQueryRunnable implements Runnable
{
    public final OffloadConfigFetcher offloadConfigFetcher;

    public final Context context;

    public final OffloadConfigFetcher.OffloadConfigQueryCallback callback;

    public OffloadConfigQueryRunnable(final OffloadConfigFetcher offloadConfigFetcher, final Context context,
            final OffloadConfigFetcher.OffloadConfigQueryCallback callback)
    {
        this.offloadConfigFetcher = offloadConfigFetcher;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        OffloadConfig offloadConfigResult;
        // These defaults stand when the query returns null or no rows, giving a config with the
        // feature off and no excluded apps.
        boolean isFeatureSupported = false;
        List<String> unsupportedAppsList = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        final String[] projection = {
                "preferenceName",
                "preferenceValue" };

        // try-with-resources closes the cursor even if reading a row throws; a null cursor is
        // skipped at close.
        try (Cursor cursor = contentResolver.query(
                OffloadContractConstants.Paths.MANUAL_APP_OFFLOAD_INFO_URI,
                projection,
                null,
                null,
                null)) {

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String prefName = cursor.getString(0);
                    String prefValue = cursor.getString(1);

                    Log.i(OffloadConfigFetcher.TAG, "pref name: " + prefName + ", pref value: " + prefValue);

                    switch (prefName) {
                        case "isManualOffloadSupported":
                            // Only the exact string "true" enables the feature, so "TRUE" or any
                            // other value leaves it false; if the row repeats, the last one wins.
                            isFeatureSupported = "true".equals(prefValue);
                            break;
                        case "manualOffloadUnsupportedApps":
                            // The value is split on commas with no trimming, so "a, b" yields "a"
                            // and " b". Arrays.asList returns a fixed-size list backed by the
                            // array.
                            unsupportedAppsList = Arrays.asList(prefValue.split(","));
                            break;
                        default:
                    }
                }

            }
        }

        offloadConfigResult = OffloadConfig.builder()
                .isFeatureSupported(isFeatureSupported)
                .unsupportedAppsList(unsupportedAppsList)
                .build();

        Log.i(OffloadConfigFetcher.TAG, "offload config: " + offloadConfigResult);

        // The callback must be an ApplicationsActivity, because this cast throws
        // ClassCastException for any other implementation.
        ApplicationsActivity activity = (ApplicationsActivity) callback;
        Log.i(ApplicationsActivity.TAG, "received offload config");
        activity.mOffloadConfig = offloadConfigResult;
        // The config is assigned before the runnable is posted, so the runnable sees the new value
        // when it runs on the UI thread.
        activity.runOnUiThread(new RefreshAppOptionsRunnable(activity));
    }
}
