package com.google.common.collect;

import android.util.Log;

import com.amazon.tv.settings.v2.search.SettingsSearchActivity;
import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;

/**
 * Shrinker-merged Runnable of this app (not part of guava), picked by the class id. Id 1 starts a
 * full re-index of the settings search hints for a search screen that found its table empty.
 */
public final /* synthetic */ class SearchHintsIndexStarter implements Runnable {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ SearchHintsIndexStarter(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 1:
                SettingsSearchActivity settingsSearchActivity = (SettingsSearchActivity) this.target;
                Log.i(SettingsSearchActivity.TAG, "Starting search hints indexing");
                SearchIndexingDataWorkersManager.getInstance(settingsSearchActivity.getApplicationContext())
                        .startDataIndexingWorkers(IndexRequest.builder()
                                .indexAction(IndexAction.INDEX_ALL_SETTINGS_REPLACED)
                                .build());
                return;
            default:
                return;
        }
    }
}
