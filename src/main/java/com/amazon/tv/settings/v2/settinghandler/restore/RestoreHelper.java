/*
 * Static lookups over a RestoreSettingInfo's dimension values, used by BaseSettingRestoreHandler.
 * buildDimensionKeyMap filters the values by dimension type and indexes them by dimension key.
 * getDefaultDimensionSettingValue uses it to find the basic value, and buildProfileSettingList
 * turns a key-to-value map into profile database entries.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RestoreHelper {

    private static final String TAG = Utils.getSafeTag(RestoreHelper.class.getSimpleName());

    /**
     * Keeps only the values whose dimensionType equals the given type, keyed by dimensionKey. When
     * two values share a key, the later one in the list replaces the earlier one. An empty list or
     * no match gives an empty map.
     */
    static Map<String, DimensionSettingValue> buildDimensionKeyMap(
            final RestoreSettingInfo restoreSettingInfo,
            final String dimensionType) {
        final Map<String, DimensionSettingValue> dimensionSettingValueMap = new HashMap<>();
        for (DimensionSettingValue dimensionalSettingValue : restoreSettingInfo.dimensionSettingValues) {
            if (dimensionType.equals(dimensionalSettingValue.dimensionType)) {
                dimensionSettingValueMap.put(
                        dimensionalSettingValue.dimensionKey,
                        dimensionalSettingValue);
            }
        }
        return dimensionSettingValueMap;
    }

    /**
     * Builds a list of SettingEntity for each restored dimension setting value.
     * Returns this list to be later inserted into the profile database.
     *
     * @return list of SettingEntity to be bulk inserted into profiles db.
     */
    static List<SettingEntity> buildProfileSettingList(
            final SettingKey settingKey,
            final Map<String, DimensionSettingValue> dimensionSettingValueMap) {

        final List<SettingEntity> profileSettingList = new ArrayList<>();
        // Builds one entity per map entry, using the map key as the profile id. HashMap iteration
        // order is unspecified, so the order of the returned list is too.
        for (final String profileId : dimensionSettingValueMap.keySet()) {
            final DimensionSettingValue dimensionSettingValue = dimensionSettingValueMap.get(profileId);

            final SettingEntity settingEntity = ProfileSettingHelper.buildProfileSettingEntity(
                    settingKey.name(),
                    dimensionSettingValue.settingValue,
                    profileId,
                    dimensionSettingValue.version);
            profileSettingList.add(settingEntity);
        }
        return profileSettingList;
    }
    /**
     * Returns the default basic dimension setting value (if available)
     *
     * @param restoreSettingInfo RestoreSettingInfo to retrieve default dimension setting value from
     * @return default setting value
     */
    static DimensionSettingValue getDefaultDimensionSettingValue(
            final RestoreSettingInfo restoreSettingInfo) {

        // Worked example: the values [(DEFAULT, DEFAULT_DIMENSION_KEY, "1"), (PROFILES, p1, "0")]
        // give a map holding only the first one, which is returned. If no DEFAULT-type entry
        // exists under that key, the result is null.
        final Map<String, DimensionSettingValue> dimensionSettingValueMap =
                buildDimensionKeyMap(restoreSettingInfo, "DEFAULT");
        return dimensionSettingValueMap.get("DEFAULT_DIMENSION_KEY");
    }
}
