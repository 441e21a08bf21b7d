/*
 * Runs settings search lookups off the main thread and delivers the results back on it. Both query
 * methods wrap their work in a runnable that is handed to one shared DebouncedExecutor: free-text
 * queries go with a 200 ms delay and default-hint lookups with none. Each runnable reads entities
 * from SettingsSearchHintManager and turns them into SearchHint objects. It then records its
 * latency as a metric and posts either onSuccess or onFailure to the main handler.
 */
package com.amazon.tv.settings.v2.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity;
import com.amazon.tv.settings.v2.search.models.DefaultSearchHint;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public final class SearchQueryHandler {
    public final SettingsSearchHintManager mSettingsSearchHintManager;
    /**
     * Bound to the main looper, so each callback runs on the UI thread whichever thread ran the
     * search.
     */
    public final Handler mMainHandler;
    /**
     * One executor is shared by both query methods, so their work goes through the same debounce
     * instance.
     */
    public final DebouncedExecutor mDebouncedExecutor;

    public SearchQueryHandler(@NonNull SettingsSearchHintManager settingsSearchHintManager) {
        mSettingsSearchHintManager = settingsSearchHintManager;
        mMainHandler = new Handler(Looper.getMainLooper());
        mDebouncedExecutor = new DebouncedExecutor();
    }

    /**
     * Keeps the input order and copies the five fields of each entity; an empty input gives an
     * empty list.
     */
    public static ArrayList<SearchHint> transformEntitiesToSearchHints(List<SearchHintEntity> entities) {
        ArrayList<SearchHint> searchHints = new ArrayList<>();
        for (SearchHintEntity entity : entities) {
            searchHints.add(new SearchHint.SearchHintBuilder()
                    .id(entity.getSearchHintId())
                    .title(entity.getTitle())
                    .description(entity.getDescription())
                    .deepLinkAction(entity.getDeepLinkAction())
                    .deepLinkActionStringExtras(entity.getDeepLinkActionStringExtras())
                    .build());
        }
        return searchHints;
    }

    public void query(@NonNull Context context, @NonNull String searchQuery, @NonNull Callback<List<SearchHint>> cb) {
        Runnable searchWorker = () -> {
            try {
                // Handle empty input
                if (searchQuery.isEmpty()) {
                    // An empty query never reaches the database and records no metric; the
                    // callback still gets an empty list, posted to the main thread.
                    mMainHandler.post(() -> cb.onSuccess(new ArrayList<>()));
                    return;
                }

                // The timing covers both the database search and the conversion into SearchHint
                // objects.
                long startTime = System.currentTimeMillis();
                Log.d("SearchQueryHandler", "Starting database query for: " + searchQuery);

                // Perform database search
                List<SearchHintEntity> databaseResults = mSettingsSearchHintManager.searchPattern(searchQuery);
                List<SearchHint> searchResults = transformEntitiesToSearchHints(databaseResults);
                long timeElapsed = System.currentTimeMillis() - startTime;
                Log.d("SearchQueryHandler", "Search for " + searchQuery + ", completed in " + timeElapsed + "ms.");
                // Recorded under the key SearchQueryLatencyMs, which keeps these timings apart
                // from the default-hint timings recorded below.
                MinervaMetricHelper.recordTimerMetrics(context, "rk4m0rfq", "byp5/2/04330460", "searchMetricCounter",
                        timeElapsed, Collections.singletonList(Pair.create("searchMetricKey", "SearchQueryLatencyMs")));
                mMainHandler.post(() -> cb.onSuccess(searchResults));
            } catch (Exception ex) {
                Log.e("SearchQueryHandler", "Error fetching search results for " + searchQuery, ex);
                mMainHandler.post(cb::onFailure);
            }
        };

        // Execute search worker on the debounced executor
        mDebouncedExecutor.debounce(searchWorker, 200L, TimeUnit.MILLISECONDS);
    }

    /**
     * Works like query() but looks up the given default hints instead of a text pattern.
     */
    public void queryDefaultSearchHints(@NonNull Context context, @NonNull List<DefaultSearchHint> defaultSearchHints, @NonNull Callback<List<SearchHint>> cb) {
        Runnable worker = () -> {
            try {
                // An empty list skips the database and the metric, reporting success with no
                // results.
                if (defaultSearchHints.isEmpty()) {
                    mMainHandler.post(() -> cb.onSuccess(new ArrayList<>()));
                    return;
                }
                long startTime = System.currentTimeMillis();
                Log.d("SearchQueryHandler", "Starting database query for default search hints.");
                List<SearchHintEntity> queryResult = mSettingsSearchHintManager.getDefaultSearchHints(defaultSearchHints);
                List<SearchHint> searchResults = transformEntitiesToSearchHints(queryResult);
                long timeElapsed = System.currentTimeMillis() - startTime;
                Log.d("SearchQueryHandler", "Search for default search hints completed in " + timeElapsed + "ms.");
                MinervaMetricHelper.recordTimerMetrics(context, "rk4m0rfq", "byp5/2/04330460", "searchMetricCounter",
                        timeElapsed, Collections.singletonList(Pair.create("searchMetricKey", "SearchDefaultHintsQueryLatencyMs")));
                mMainHandler.post(() -> cb.onSuccess(searchResults));
            } catch (Exception ex) {
                Log.e("SearchQueryHandler", "Error fetching search results for default search hints.", ex);
                mMainHandler.post(cb::onFailure);
            }
        };
        // A zero delay means the lookup is not held back waiting for further input.
        mDebouncedExecutor.debounce(worker, 0L, TimeUnit.MILLISECONDS);
    }
}
