/*
 * Supplies the reusable delete for every setting row whose dimension_type equals the single bound
 * argument, whatever its dimension key.
 */
package com.amazon.tv.settings.v2.database.settingtable;

import androidx.room.SharedSQLiteStatement;

import com.amazon.tv.settings.v2.database.SettingsDatabase;

public final class RemoveSettingsByDimensionTypeStatement extends SharedSQLiteStatement {
  public RemoveSettingsByDimensionTypeStatement(SettingsDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM setting where dimension_type = ?";
    return _query;
  }
}
