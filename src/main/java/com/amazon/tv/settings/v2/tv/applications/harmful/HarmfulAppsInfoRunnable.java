/*
 * Queries the harmful-app provider with the fetcher's projection and builds a map from package
 * name to warning. Rows missing either value are logged and skipped. The listener, if one is set,
 * always receives the map, even when it is empty because the cursor was null or had no rows. Any
 * exception from the query propagates to whoever runs this, whether a caller's thread or the
 * observer's executor.
 */
package com.amazon.tv.settings.v2.tv.applications.harmful;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;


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
        // try-with-resources closes the cursor after the loop; a null cursor is allowed here and
        // simply is not closed.
        try (final Cursor cursor = fetcher.mContext.getContentResolver().query(
                Uri.parse("content://com.amazon.adep.provider/harmfulAppInfo"),
                HarmfulAppsInfoFetcher.HARMFUL_APPS_INFO_PROJECTION, null, null, null)) {
            // A null cursor and an empty one are handled the same way: the map stays empty.
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    final String packageName =
                            HarmfulAppsInfoFetcher.getStringAttr(cursor, "packageName");
                    final String warningMessage =
                            HarmfulAppsInfoFetcher.getStringAttr(cursor, "warningMessage");
                    if (packageName != null && warningMessage != null) {
                        // If two rows share a package name, the later row's warning replaces the
                        // earlier one.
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

        // The listener is called outside the try block, so the cursor is already closed when it
        // runs.
        if (fetcher.mListner != null) {
            fetcher.mListner.onHarmfulAppsInfoFetched(harmfulAppsInfo);
        }
    }
}
