/*
 * Declares the writes, lookups and deletes on the setting table, each keyed by name, dimension
 * type or dimension key. The int returned by each remove method is the number of rows deleted.
 */
package com.amazon.tv.settings.v2.database.settingtable;

import java.util.List;

import lombok.NonNull;

public interface SettingDao {

    void insertSetting(@NonNull SettingEntity setting);

    void bulkInsertSettings(@NonNull List<SettingEntity> settings);

    /**
     * In the implementation below, this returns null when no row matches, and only the first row
     * when several match.
     */
    SettingEntity getSettingByNameAndDimension(@NonNull String name, @NonNull String dimensionType,
            @NonNull String dimensionKey);

    List<SettingEntity> getSettingsByDimensionType(@NonNull String dimensionType);

    List<SettingEntity> getSettingsByDimensionTypeAndKey(@NonNull String dimensionType,
            @NonNull String dimensionKey);

    int removeSettingsByDimensionType(@NonNull String dimensionType);

    int removeSettingsByDimensionTypeAndKey(@NonNull String dimensionType, @NonNull String dimensionKey);
}
