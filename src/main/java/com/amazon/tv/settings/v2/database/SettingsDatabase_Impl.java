/*
 * Room's concrete SettingsDatabase: it creates the version 4 schema, checks an existing database
 * against that schema on open, wipes all rows, wires change tracking and hands out one DAO of each
 * kind per database. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create or
 * drop tables, run registered open callbacks and validate both tables. When validation fails, the
 * result carries the expected and found table descriptions.
 */
package com.amazon.tv.settings.v2.database;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.amazon.tv.settings.v2.database.searchtable.SearchHintDao;
import com.amazon.tv.settings.v2.database.searchtable.SearchHintDao_Impl;
import com.amazon.tv.settings.v2.database.settingtable.SettingDao;
import com.amazon.tv.settings.v2.database.settingtable.SettingDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SettingsDatabase_Impl extends SettingsDatabase {
  /**
   * volatile so that the double-checked getters below publish fully constructed DAOs.
   */
  public volatile SettingDao_Impl _settingDao;

  public volatile SearchHintDao_Impl _searchHintDao;

  /**
   * Shared by createAllTables and the validator, so the FTS options Room expects are parsed from
   * the same SQL that built the table.
   */
  private static final String SEARCH_HINTS_CREATE_SQL = "CREATE VIRTUAL TABLE IF NOT EXISTS `search_hints` USING FTS4(`search_hint_id` TEXT NOT NULL, `data_source_type` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `deep_link_action` TEXT NOT NULL, `deep_link_action_string_extras` TEXT, `tags` TEXT, `supplier` TEXT NOT NULL, tokenize=unicode61 `remove_diacritics=1`, notindexed=`search_hint_id`, notindexed=`deep_link_action`, notindexed=`deep_link_action_string_extras`, notindexed=`supplier`, notindexed=`data_source_type`)";

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version; the two hash strings at the end are the identity hash and legacy
    // hash checked against the stored database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, `dimension_key` TEXT NOT NULL, `dimension_type` TEXT NOT NULL, `version` TEXT NOT NULL, `modified_time` INTEGER NOT NULL, PRIMARY KEY(`name`, `dimension_type`, `dimension_key`))");
        _db.execSQL(SEARCH_HINTS_CREATE_SQL);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that later opens compare with the expected one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b13d048a5895932058a66e49bbaeeb48')");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `setting`");
        _db.execSQL("DROP TABLE IF EXISTS `search_hints`");
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the registered callbacks run, so
        // they see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers before any migration SQL runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public final void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(6);
        // The fourth argument is the column's position in the primary key: name 1, dimension_type
        // 2, dimension_key 3, matching PRIMARY KEY(name, dimension_type, dimension_key); 0 means
        // not in the key.
        _columnsSetting.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("dimension_key", new TableInfo.Column("dimension_key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("dimension_type", new TableInfo.Column("dimension_type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final TableInfo _existingSetting = TableInfo.read(_db, "setting");
        // Any difference in columns, types, nullability or key positions fails validation,
        // reporting both descriptions.
        if (! _infoSetting.equals(_existingSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "setting(com.amazon.tv.settings.v2.database.settingtable.SettingEntity).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        final HashSet<String> _columnsSearchHints = new HashSet<String>(8);
        _columnsSearchHints.add("search_hint_id");
        _columnsSearchHints.add("data_source_type");
        _columnsSearchHints.add("title");
        _columnsSearchHints.add("description");
        _columnsSearchHints.add("deep_link_action");
        _columnsSearchHints.add("deep_link_action_string_extras");
        _columnsSearchHints.add("tags");
        _columnsSearchHints.add("supplier");
        final FtsTableInfo _infoSearchHints = new FtsTableInfo("search_hints", _columnsSearchHints, SEARCH_HINTS_CREATE_SQL);
        // Read the existing FTS table's columns and options from the database
        final Cursor _columnsCursor = _db.query("PRAGMA table_info(`search_hints`)");
        final HashSet<String> _existingColumnsSearchHints = new HashSet<String>();
        try {
          // If search_hints does not exist, no names are read and the empty set fails the
          // comparison below.
          if (_columnsCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            while (_columnsCursor.moveToNext()) {
              _existingColumnsSearchHints.add(_columnsCursor.getString(_nameIndex));
            }
          }
        } finally {
          _columnsCursor.close();
        }
        final Cursor _sqlCursor = _db.query("SELECT * FROM sqlite_master WHERE `name` = 'search_hints'");
        final String _existingSql;
        try {
          // Falls back to an empty string when sqlite_master has no search_hints row, so no
          // options are parsed.
          _existingSql = _sqlCursor.moveToFirst() ? _sqlCursor.getString(_sqlCursor.getColumnIndexOrThrow("sql")) : "";
        } finally {
          _sqlCursor.close();
        }
        // Options are compared as a Set, so the differing notindexed order between the migration
        // SQL and SEARCH_HINTS_CREATE_SQL still validates.
        final Set<String> _existingOptionsSearchHints = FtsTableInfo.parseOptions(_existingSql);
        final FtsTableInfo _existingSearchHints = new FtsTableInfo("search_hints", _existingColumnsSearchHints, _existingOptionsSearchHints);
        if (! _infoSearchHints.equals(_existingSearchHints)) {
          return new RoomOpenHelper.ValidationResult(false, "search_hints(com.amazon.tv.settings.v2.database.searchtable.SearchHintEntity).\n"
                  + " Expected:\n" + _infoSearchHints + "\n"
                  + " Found:\n" + _existingSearchHints);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b13d048a5895932058a66e49bbaeeb48", "6b96a011a3ec74900b4b681c68b93379");
    final SupportSQLiteOpenHelper.Configuration.Builder _configBuilder = new SupportSQLiteOpenHelper.Configuration.Builder(configuration.context);
    _configBuilder.name(configuration.name).callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _configBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so both tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `setting`");
      _db.execSQL("DELETE FROM `search_hints`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the write-ahead log before compacting; VACUUM runs only outside a
      // transaction because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    // FTS4 keeps rows in the search_hints_content shadow table, and this mapping makes changes
    // there notify observers of search_hints.
    _shadowTablesMap.put("search_hints", "search_hints_content");
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // setting and search_hints are the two tables whose changes are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "setting","search_hints");
  }

  @Override
  public final SettingDao getSettingDao() {
    // The unlocked read serves the common case; the locked recheck makes sure only one
    // SettingDao_Impl is ever created per database.
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  @Override
  public final SearchHintDao getSearchHintDao() {
    if (_searchHintDao != null) {
      return _searchHintDao;
    } else {
      synchronized(this) {
        // Same double-checked pattern, so only one SearchHintDao_Impl is created per database.
        if(_searchHintDao == null) {
          _searchHintDao = new SearchHintDao_Impl(this);
        }
        return _searchHintDao;
      }
    }
  }
}
