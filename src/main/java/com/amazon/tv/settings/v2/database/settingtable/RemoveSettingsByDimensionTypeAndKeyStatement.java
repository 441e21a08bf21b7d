/*
 * Supplies the reusable delete for setting rows matching both a dimension type and a dimension
 * key, bound in that order as arguments 1 and 2.
 */
package com.amazon.tv.settings.v2.database.settingtable;

import androidx.room.SharedSQLiteStatement;

import com.amazon.tv.settings.v2.database.SettingsDatabase;

public final class RemoveSettingsByDimensionTypeAndKeyStatement extends SharedSQLiteStatement {
  public RemoveSettingsByDimensionTypeAndKeyStatement(SettingsDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM setting where dimension_type = ? and dimension_key = ?";
    return _query;
  }
}
