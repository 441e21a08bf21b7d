package com.amazon.tv.settings.v2.database.settingtable;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.amazon.tv.settings.v2.database.SettingsDatabase;

public final class SettingEntityInsertionAdapter extends EntityInsertionAdapter {
  public SettingEntityInsertionAdapter(SettingsDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `setting` (`name`,`value`,`dimension_key`,`dimension_type`,`version`,`modified_time`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Object value) {
    // Any value that is not a SettingEntity throws ClassCastException here.
    final SettingEntity entity = (SettingEntity) value;
    // Placeholders 1 to 6 follow the column list in createQuery, so the two must change together
    // when a column is added. A null field is stored as SQL NULL.
    if (entity.name == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.name);
    }
    if (entity.value == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, entity.value);
    }
    if (entity.dimensionKey == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, entity.dimensionKey);
    }
    if (entity.dimensionType == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, entity.dimensionType);
    }
    if (entity.version == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, entity.version);
    }
    // modifiedTime is a primitive, so it is always bound, as 0 if it was never set.
    stmt.bindLong(6, entity.modifiedTime);
  }
}
