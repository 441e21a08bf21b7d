/*
 * Collects the package names of installed adult applications and passes them to a callback.
 * AdultApplicationAsyncFetcher queries a content provider on an AsyncTask worker thread. It then
 * appends the disabled applications reported by Utils and hands the combined list to the callback
 * on the main thread in onPostExecute. The outer class only keeps a Context, while each task
 * carries its own Context and callback. An AsyncTask instance can be executed only once, so every
 * fetch needs a new task.
 */
package com.amazon.tv.settings.v2.tv.mas;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.tv.settings.v2.tv.applications.AdultApplicationFetcher;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class MasAdultApplicationFetcher implements AdultApplicationFetcher {

    private static final Uri CONTENT_URI_MAS = Uri.parse("content://com.amazon.venezia.locker-com.amazon.venezia/apps");

    public final Context mContext;

    /**
     * One fetch per instance: doInBackground builds the list and onPostExecute delivers it. An
     * exception thrown while reading the provider ends the task without calling the callback.
     */
    public static final class AdultApplicationAsyncFetcher extends AsyncTask<Void, Void, List<String>> {
        private static final String[] CONTENT_PROJECTION_PACKAGENAME = {"package_name"};
        /**
         * Bound in order to the two placeholders of the selection clause, so only rows with
         * is_installed = 1 and is_adult_asin = 1 are returned.
         */
        private static final String[] CONTENT_PROJECTION_PACKAGENAME_SELECTION_ARGS = {"1", "1"};
        private static final String CONTENT_PROJECTION_PACKAGENAME_SELECTION_CLAUSE = "is_installed=? AND is_adult_asin=?";
        private static final String TAG = "ST-MasAdultApplicationF";
        private final AdultApplicationFetcher.Callback mCallback;
        private final Context mContext;

        /**
         * The byte argument is ignored; this constructor only forwards to the private one.
         */
        public AdultApplicationAsyncFetcher(Context context, AdultApplicationFetcher.Callback callback, byte b) {
            this(context, callback);
        }

        private AdultApplicationAsyncFetcher(Context context, AdultApplicationFetcher.Callback callback) {
            this.mContext = context;
            this.mCallback = callback;
        }

        @Override
        protected final List<String> doInBackground(Void... params) {
            return fetchAdultApplications();
        }

        /**
         * Runs on the main thread after doInBackground returns. The callback receives the list
         * itself, which may be empty but is never null, because fetchAdultApplications returns a
         * list or throws.
         */
        @Override
        protected final void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            SLog.i(TAG, "Notifying callback with list of adult applications.");
            this.mCallback.onResult(list);
        }

        private List<String> fetchAdultApplications() {
            SLog.i(TAG, "Task to fetch adult applications started.");
            List<String> adultApplications = new ArrayList<>();
            // Only package_name is projected and the sort order is left to the provider; a null
            // cursor is handled just below.
            Cursor cursor = this.mContext.getContentResolver().query(MasAdultApplicationFetcher.CONTENT_URI_MAS, CONTENT_PROJECTION_PACKAGENAME, CONTENT_PROJECTION_PACKAGENAME_SELECTION_CLAUSE, CONTENT_PROJECTION_PACKAGENAME_SELECTION_ARGS, null);
            Throwable primary = null;
            try {
                if (cursor == null) {
                    SLog.e(TAG, "Unable to retrieve adult applications because MAS content provider is null.");
                    // Without the provider the disabled applications are not added either.
                    return adultApplications;
                }
                // Throws IllegalArgumentException if the provider omits the column, which lands in
                // the catch below.
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("package_name");
                while (cursor.moveToNext()) {
                    adultApplications.add(cursor.getString(columnIndexOrThrow));
                }
            } catch (Throwable e) {
                // On any failure the cursor is closed before rethrowing. An exception from close
                // is attached as suppressed, so the original error is the one that propagates.
                primary = e;
                if (cursor != null) {
                    if (primary != null) {
                        try {
                            cursor.close();
                        } catch (Throwable closeException) {
                            primary.addSuppressed(closeException);
                        }
                    } else {
                        cursor.close();
                    }
                }
                throw e;
            }
            // On the normal path the cursor is closed only after every row has been read.
            if (cursor != null) {
                cursor.close();
            }
            SLog.i(TAG, "Fetching disabled applications.");
            // Disabled applications are appended after the provider rows with no de-duplication,
            // so a package found in both appears twice.
            adultApplications.addAll(Utils.getDisabledAppsForCurrentPfmAndCountry());
            SLog.i(TAG, "Task to fetch adult applications finished.");
            return adultApplications;
        }
    }

    public MasAdultApplicationFetcher(Context context) {
        this.mContext = context;
    }
}
