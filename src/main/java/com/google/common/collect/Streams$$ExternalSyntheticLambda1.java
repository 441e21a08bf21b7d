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
public final /* synthetic */ class Streams$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ Streams$$ExternalSyntheticLambda1(Object target, int classId) {
        this.$r8$classId = classId;
        this.f$0 = target;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 1:
                SettingsSearchActivity settingsSearchActivity = (SettingsSearchActivity) this.f$0;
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
