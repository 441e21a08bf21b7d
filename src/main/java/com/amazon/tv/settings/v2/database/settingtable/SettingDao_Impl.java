/*
 * Implements SettingDao against the Room database. Inserts go through
 * SettingEntityInsertionAdapter, and deletes go through the two shared delete statements. Reads
 * bind their arguments into a pooled query and copy each cursor row into a new SettingEntity.
 * Every write runs in a transaction that commits only if setTransactionSuccessful is reached.
 * Cursors, queries and statements are given back in finally blocks, so a failure does not leak
 * them.
 */
package com.amazon.tv.settings.v2.database.settingtable;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.amazon.tv.settings.v2.database.SettingsDatabase;

import java.util.ArrayList;
import java.util.List;

public final class SettingDao_Impl implements SettingDao {
  /**
   * The database that every query and statement runs on, and that owns the transaction wrapping
   * each write.
   */
  public final RoomDatabase __db;

  /**
   * One adapter serves both single and bulk inserts, reusing its compiled INSERT OR REPLACE.
   */
  public final SettingEntityInsertionAdapter __insertionAdapterOfSettingEntity;

  /**
   * Acquired at the start of each delete and released at the end, so the compiled statement is
   * shared between calls rather than rebuilt.
   */
  public final RemoveSettingsByDimensionTypeAndKeyStatement __preparedStmtOfRemoveSettingsByDimensionTypeAndKey;

  public final RemoveSettingsByDimensionTypeStatement __preparedStmtOfRemoveSettingsByDimensionType;

  /**
   * All helpers are created once here and bound to the same database as __db.
   */
  public SettingDao_Impl(SettingsDatabase database) {
    __db = database;
    __insertionAdapterOfSettingEntity = new SettingEntityInsertionAdapter(database);
    __preparedStmtOfRemoveSettingsByDimensionTypeAndKey = new RemoveSettingsByDimensionTypeAndKeyStatement(database);
    __preparedStmtOfRemoveSettingsByDimensionType = new RemoveSettingsByDimensionTypeStatement(database);
  }

  @Override
  public void insertSetting(final SettingEntity setting) {
    // Room's guard that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfSettingEntity.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void bulkInsertSettings(final List<SettingEntity> settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every row is written or none is. A later
      // row that conflicts with an earlier one replaces it.
      __insertionAdapterOfSettingEntity.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SettingEntity getSettingByNameAndDimension(final String name,
      final String dimensionType, final String dimensionKey) {
    final String _sql = "SELECT * FROM setting WHERE name = ? AND dimension_type = ? AND dimension_key = ?";
    // Takes a pooled query with 3 argument slots, which are numbered from 1 in the order the
    // placeholders appear.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and "= NULL" is never true in SQL, so a null name finds no
    // row.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (dimensionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dimensionType);
    }
    _argIndex = 3;
    if (dimensionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dimensionKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name rather than position, and the lookup throws if one is
      // missing, so the table's column order does not matter here.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDimensionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dimension_key");
      final int _cursorIndexOfDimensionType = CursorUtil.getColumnIndexOrThrow(_cursor, "dimension_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
      final SettingEntity _result;
      // Only the first row is read. Any further matches are ignored, and no match gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpDimensionKey;
        _tmpDimensionKey = _cursor.getString(_cursorIndexOfDimensionKey);
        final String _tmpDimensionType;
        _tmpDimensionType = _cursor.getString(_cursorIndexOfDimensionType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpModifiedTime;
        _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
        _result = new SettingEntity();
        _result.name = _tmpName;
        _result.value = _tmpValue;
        _result.dimensionKey = _tmpDimensionKey;
        _result.dimensionType = _tmpDimensionType;
        _result.version = _tmpVersion;
        _result.modifiedTime = _tmpModifiedTime;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws. The query goes back to Room's pool and must not be used
      // after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SettingEntity> getSettingsByDimensionType(final String dimensionType) {
    final String _sql = "SELECT * FROM setting WHERE dimension_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dimensionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dimensionType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDimensionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dimension_key");
      final int _cursorIndexOfDimensionType = CursorUtil.getColumnIndexOrThrow(_cursor, "dimension_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
      // The list is sized from the row count. No matching rows gives an empty list, not null.
      final List<SettingEntity> _result = new ArrayList<SettingEntity>(_cursor.getCount());
      // The cursor starts before the first row, so each moveToNext visits exactly one row until it
      // returns false.
      while (_cursor.moveToNext()) {
        final SettingEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpDimensionKey;
        _tmpDimensionKey = _cursor.getString(_cursorIndexOfDimensionKey);
        final String _tmpDimensionType;
        _tmpDimensionType = _cursor.getString(_cursorIndexOfDimensionType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpModifiedTime;
        _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
        _item = new SettingEntity();
        _item.name = _tmpName;
        _item.value = _tmpValue;
        _item.dimensionKey = _tmpDimensionKey;
        _item.dimensionType = _tmpDimensionType;
        _item.version = _tmpVersion;
        _item.modifiedTime = _tmpModifiedTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SettingEntity> getSettingsByDimensionTypeAndKey(
      final String dimensionType, final String dimensionKey) {
    // Both conditions must hold. For example, rows of the right type but another key are left out.
    final String _sql = "SELECT * FROM setting WHERE dimension_type = ? AND dimension_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dimensionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dimensionType);
    }
    _argIndex = 2;
    if (dimensionKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dimensionKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDimensionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dimension_key");
      final int _cursorIndexOfDimensionType = CursorUtil.getColumnIndexOrThrow(_cursor, "dimension_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
      final List<SettingEntity> _result = new ArrayList<SettingEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SettingEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpDimensionKey;
        _tmpDimensionKey = _cursor.getString(_cursorIndexOfDimensionKey);
        final String _tmpDimensionType;
        _tmpDimensionType = _cursor.getString(_cursorIndexOfDimensionType);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpModifiedTime;
        _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
        _item = new SettingEntity();
        _item.name = _tmpName;
        _item.value = _tmpValue;
        _item.dimensionKey = _tmpDimensionKey;
        _item.dimensionType = _tmpDimensionType;
        _item.version = _tmpVersion;
        _item.modifiedTime = _tmpModifiedTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int removeSettingsByDimensionTypeAndKey(final String dimensionType,
      final String dimensionKey) {
    __db.assertNotSuspendingTransaction();
    // The bound values overwrite any left from an earlier call on the same shared statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveSettingsByDimensionTypeAndKey.acquire();
    int _argIndex = 1;
    if (dimensionType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dimensionType);
    }
    _argIndex = 2;
    if (dimensionKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dimensionKey);
    }
    // The delete runs in its own transaction. executeUpdateDelete returns the count of removed
    // rows, for example 3 when three rows match and 0 when none do.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the shared statement can be handed to the
      // next caller.
      __preparedStmtOfRemoveSettingsByDimensionTypeAndKey.release(_stmt);
    }
  }

  @Override
  public int removeSettingsByDimensionType(final String dimensionType) {
    __db.assertNotSuspendingTransaction();
    // Same pattern as the two-argument delete, with only the dimension type bound.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveSettingsByDimensionType.acquire();
    int _argIndex = 1;
    if (dimensionType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dimensionType);
    }
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, which is 0 when no row has this dimension type.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveSettingsByDimensionType.release(_stmt);
    }
  }
}
