package com.amazon.tv.settings.v2.tv.applications.harmful;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.tv.settings.v2.connectivity.CsmConnectivityManager$$ExternalSyntheticLambda0;
import com.amazon.tv.settings.v2.search.SearchQueryHandler$$ExternalSyntheticLambda3;
import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;

import java.util.HashMap;

import lombok.RequiredArgsConstructor;

/**
 * Runs in a background thread to execute the query to fetch harmful app info.
 */
@RequiredArgsConstructor
public final class HarmfulAppsInfoRunnable implements Runnable {
    private final HarmfulAppsInfoFetcher fetcher;

    @Override
    public void run() {
        HashMap<String, String> harmfulAppsInfo = new HashMap<>();
        // Try-with-resources closes the cursor even if reading a row throws. A null cursor is
        // skipped by the close.
        try (final Cursor cursor = fetcher.mContext.getContentResolver().query(
                Uri.parse("content://com.amazon.adep.provider/harmfulAppInfo"),
                HarmfulAppsInfoFetcher.HARMFUL_APPS_INFO_PROJECTION, null, null, null)) {
            // A null cursor and an empty cursor are handled the same way, leaving the map empty.
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    final String packageName =
                            HarmfulAppsInfoFetcher.getStringAttr(cursor, "packageName");
                    final String warningMessage =
                            HarmfulAppsInfoFetcher.getStringAttr(cursor, "warningMessage");
                    // A row missing either value is logged and skipped. If a package name appears
                    // twice, the later row's message wins.
                    if (packageName != null && warningMessage != null) {
                        harmfulAppsInfo.put(packageName, warningMessage);
                    } else {
                        Log.e(HarmfulAppsInfoFetcher.TAG, "at least one required attribute cannot be read.");
                    }
                }
            } else {
                // this is acceptable as the cursor could be empty.
                Log.i(HarmfulAppsInfoFetcher.TAG, "no harmful apps info available");
            }
        }

        // The listener is unwrapped to reach the activity held as f$0 in the lambda.
        if (fetcher.mListner != null) {
            // The listener is backed by the applications activity; refresh it only when the set of apps changed.
            ApplicationsActivity activity =
                    (ApplicationsActivity) ((CsmConnectivityManager$$ExternalSyntheticLambda0) fetcher.mListner).f$0;
            Log.i(ApplicationsActivity.TAG, "received HarmfulAppsInfo: " + harmfulAppsInfo);
            // Only the key sets are compared, so a changed warning message for the same packages
            // does not replace the stored map.
            if (activity.mHarmfulAppsInfo.size() != harmfulAppsInfo.size()
                    || !activity.mHarmfulAppsInfo.keySet().equals(harmfulAppsInfo.keySet())) {
                // The map is replaced on this background thread; only the follow-up work is posted
                // to the UI thread.
                activity.mHarmfulAppsInfo = harmfulAppsInfo;
                activity.runOnUiThread(new SearchQueryHandler$$ExternalSyntheticLambda3(activity, 1));
            }
        }
    }
}
