/*
 * Loads harmful-app warnings from a content provider and hands them to a listener as a map from
 * package name to warning text. fetchHarmfulAppsInfo runs the query on the calling thread, while
 * the observer reruns it on a new single-thread executor for each change notification, so the
 * listener may be called off the caller's thread. The observer reacts only once it is registered
 * with a content resolver.
 */
package com.amazon.tv.settings.v2.tv.applications.harmful;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a {@link ContentObserver} that reloads the harmful apps info from its content
 * provider and then reports it back to the {@link HarmfulAppsInfoListner}.
 */
public final class HarmfulAppsInfoFetcher {

    public static final String TAG = Utils.getSafeTag("HarmfulAppsInfoFetcher");
    /**
     * Column names requested from the provider; the runnable reads each one back by name through
     * getStringAttr.
     */
    public static final String[] HARMFUL_APPS_INFO_PROJECTION = {
            "packageName",
            "warningMessage",
    };

    public final Context mContext;
    public final HarmfulAppsInfoListner mListner;
    /**
     * With a null handler, onChange runs directly on the thread that delivers the notification,
     * which is why the query is moved to an executor.
     */
    public final ContentObserver mHarmfulAppsInfoObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "harmful apps info changed, reloading...");
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new HarmfulAppsInfoRunnable(HarmfulAppsInfoFetcher.this));
            // shutdown still lets the queued task finish and then lets the thread end; each
            // notification gets its own executor.
            executor.shutdown();
        }
    };

    @FunctionalInterface
    public interface HarmfulAppsInfoListner {
        /**
         * The map is empty when the provider returns no usable rows.
         */
        void onHarmfulAppsInfoFetched(java.util.HashMap<String, String> harmfulAppsInfo);
    }

    public HarmfulAppsInfoFetcher(final Context context,
                                  final HarmfulAppsInfoListner listner) {
        mContext = context;
        mListner = listner;
    }

    /** Queries the harmful apps provider on the calling thread and reports to the listener. */
    public void fetchHarmfulAppsInfo() {
        new HarmfulAppsInfoRunnable(this).run();
    }

    /**
     * Returns null and logs when the cursor lacks the column, and the caller then skips that row.
     */
    public static String getStringAttr(final Cursor cursor, final String attr) {
        int columnIndex = cursor.getColumnIndex(attr);
        if (columnIndex == -1) {
            String errorMsg = "column name " + attr + " doesn't exist.";
            Log.e(TAG, errorMsg);
            return null;
        }
        return cursor.getString(columnIndex);
    }
}
