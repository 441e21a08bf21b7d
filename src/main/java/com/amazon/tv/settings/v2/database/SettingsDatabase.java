/*
 * Room database with a setting table and a full-text search_hints table, exposed through one
 * lazily built process-wide instance. getInstance builds it on first use from the application
 * context, under a class lock. It registers three migrations that take schema versions 1 through 4
 * one step at a time. The 2→3 and 3→4 steps drop and recreate search_hints, so upgrading through
 * them discards stored hints; no migration here touches the setting table.
 */
package com.amazon.tv.settings.v2.database;

import android.content.Context;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintDao;
import com.amazon.tv.settings.v2.database.settingtable.SettingDao;
import com.amazon.tv.settings.v2.util.Utils;

public abstract class SettingsDatabase extends RoomDatabase {

    public abstract SettingDao getSettingDao();

    public abstract SearchHintDao getSearchHintDao();

    public static final String TAG =
            Utils.getSafeTag("SettingsDatabase");

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile SettingsDatabase sInstance;

    public static SettingsDatabase getInstance() {
        // The unlocked check keeps the common path lock-free; the second check inside the lock
        // stops two threads that both saw null from building twice.
        if (sInstance == null) {
            synchronized (SettingsDatabase.class) {
                if (sInstance == null) {
                    Log.i(TAG, "Initializing SettingsDatabase");
                    // Requires SettingsApplication.sInstance to be set before the first call.
                    Context applicationContext = SettingsApplication.sInstance.getApplicationContext()
                        .getApplicationContext();

                    RoomDatabase.Builder<SettingsDatabase> dbBuilder =
                        new RoomDatabase.Builder<>(
                            applicationContext,
                            SettingsDatabase.class,
                            "settings_db");

                    // Add migrations
                    dbBuilder.addMigrations(MIGRATION_1_2);
                    // Room chains the steps, so a version 2 database runs 2→3 and then 3→4 to
                    // reach version 4.
                    dbBuilder.addMigrations(MIGRATION_2_3);
                    dbBuilder.addMigrations(MIGRATION_3_4);

                    sInstance = dbBuilder.build();
                }
            }
        }
        return sInstance;
    }

    public static final Migration MIGRATION_1_2 =
        new Migration(1, 2) {
            @Override
            public final void migrate(SupportSQLiteDatabase database) {
                // unicode61 with remove_diacritics lets accented and unaccented letters match, and
                // notindexed columns are stored but not searched by full-text queries.
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS search_hints USING FTS4(`search_hint_id` TEXT NOT NULL, `data_source_type` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `deep_link` TEXT NOT NULL, `tags` TEXT, `supplier` TEXT NOT NULL, tokenize=unicode61 `remove_diacritics=1`, notindexed=`search_hint_id`, notindexed=`deep_link`, notindexed=`data_source_type`, notindexed=`supplier`)");
            }
        };

    public static final Migration MIGRATION_2_3 =
        new Migration(2, 3) {
            @Override
            public final void migrate(SupportSQLiteDatabase database) {
                // Also drops the older search_item table before rebuilding search_hints with
                // deep_link_action in place of deep_link.
                database.execSQL("DROP TABLE IF EXISTS search_item");
                database.execSQL("DROP TABLE IF EXISTS search_hints");
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS search_hints USING FTS4(`search_hint_id` TEXT NOT NULL, `data_source_type` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `deep_link_action` TEXT NOT NULL, `tags` TEXT, `supplier` TEXT NOT NULL, tokenize=unicode61 `remove_diacritics=1`, notindexed=`search_hint_id`, notindexed=`deep_link_action`, notindexed=`data_source_type`, notindexed=`supplier`)");
            }
        };

    public static final Migration MIGRATION_3_4 =
        new Migration(3, 4) {
            @Override
            public final void migrate(SupportSQLiteDatabase database) {
                // Adds deep_link_action_string_extras by dropping and recreating the table,
                // because SQLite cannot add columns to a virtual table with ALTER TABLE.
                database.execSQL("DROP TABLE IF EXISTS search_hints");
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS search_hints USING FTS4(`search_hint_id` TEXT NOT NULL, `data_source_type` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `deep_link_action` TEXT NOT NULL, `deep_link_action_string_extras` TEXT, `tags` TEXT, `supplier` TEXT NOT NULL, tokenize=unicode61 `remove_diacritics=1`, notindexed=`search_hint_id`, notindexed=`deep_link_action`, notindexed=`deep_link_action_string_extras`, notindexed=`data_source_type`, notindexed=`supplier`)");
            }
        };
}
