/*
 * Counts the SICS images that match a given progress and state by walking the query result.
 * Returns -1 instead of a count if SICS is not ready or if the cache changes during the walk.
 */
package com.amazon.tv.sics;

import android.util.Log;

import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class SicsUtils {

    private static final String TAG = SicsUtils.class.getName();

    /**
     * Queries SICS for the size of some portion of its image cache.
     *
     * @param cache     The {@link com.amazon.sics.ISicsCache} to query.
     * @param operationProgress The operation progress of the query.
     * @param state     The state of the query.
     * @return The number of images that are currently in a certain state, or -1 on error.
     */
    public static int getSicsCacheSize(final ISicsCache cache, SicsOperationProgress operationProgress, SicsImageState state) {
        int numImages = 0;

        try {
            // The query results are only counted; each element is read and discarded.
            Iterable<?> results = cache.query(operationProgress, state);
            Iterator<?> iterator = results.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                numImages++;
            }
        } catch (SicsNotReadyException ex) {
            Log.w(TAG, "Error checking SICS cache size", ex);
            // -1 separates an error from a genuinely empty result of 0; CacheStatsLogger logs
            // whatever value comes back.
            numImages = -1;
        } catch (ConcurrentModificationException ex) {
            // The cache was modified while it was being iterated.
            Log.w(TAG, "Error checking SICS cache size", ex);
            numImages = -1;
        }

        return numImages;
    }
}
