/*
 * Runs one of two deferred actions, picked by the int passed to the constructor. With 1, the
 * target must be a SettingsSearchActivity: its search hint table is counted off the main thread
 * path, and when it is empty, indexing is started on the UI thread. Any other value treats the
 * target as a partner-services callback and reports completion.
 */
package com.amazon.tv.settings.v2;

import android.database.Cursor;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.amazon.tv.settings.v2.database.searchtable.SearchHintDao_Impl;
import com.amazon.tv.settings.v2.search.SettingsSearchActivity;
import com.amazon.tv.settings.v2.tv.PartnerFactoryResetHelper;
import com.google.common.collect.SearchHintsIndexStarter;

public final class SearchIndexCheckOrResetDoneRunnable implements Runnable {
    public final int classId;
    public final Object target;

    public SearchIndexCheckOrResetDoneRunnable(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void run() {
        int classId = this.classId;
        Object target = this.target;
        // The cast in each branch must match the target's real type, or a ClassCastException is
        // thrown when the runnable runs.
        switch (classId) {
            case 1:
                SettingsSearchActivity settingsSearchActivity = (SettingsSearchActivity) target;
                SearchHintDao_Impl searchHintDao = (SearchHintDao_Impl) settingsSearchActivity.searchHintManager.searchHintDao;
                RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(search_hint_id) FROM search_hints", 0);
                RoomDatabase roomDatabase = searchHintDao.__db;
                // Room requires that this blocking query not run inside a suspending transaction.
                roomDatabase.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(roomDatabase, statement, false);
                int hintCount;
                try {
                    // An empty cursor counts as zero rows, so a table with no rows and a failed
                    // read both start indexing.
                    hintCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    // The finally block closes the cursor and releases the pooled statement even
                    // when reading the count throws.
                    cursor.close();
                    statement.release();
                }
                boolean hasHints = hintCount != 0;
                if (!hasHints) {
                    Log.i(SettingsSearchActivity.TAG, "Force running indexing");
                    settingsSearchActivity.runOnUiThread(new SearchHintsIndexStarter(settingsSearchActivity, 1));
                }
                return;
            default:
                ((PartnerFactoryResetHelper.PartnerServicesCallback) target).onCompleted();
                return;
        }
    }
}
