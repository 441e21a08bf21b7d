/*
 * querySettings reads every row at the soundbar URI into a LinkedHashMap keyed by setting id, in
 * cursor order; SettingDataQueryCallBack is how callers such as SoundbarSettingsFetchRunnable
 * receive that map.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.tv.settings.v2.settingsprovider.SettingData;

import java.util.LinkedHashMap;

/**
 * Reads the soundbar's settings from the device-control provider, one row per setting, in the
 * provider's order.
 */
public final class SoundbarSettingsManager {
    public static final Uri SOUNDBAR_URI = Uri.parse("content://com.amazon.tv.devicecontrol.settings/soundbar");

    public interface SettingDataQueryCallBack {
        void onSettingsDataFetched(LinkedHashMap linkedHashMap);
    }

    /** Columns settingId, title, description, value, type (a SettingData.Type name), options (comma separated). */
    public final LinkedHashMap<String, SettingData> querySettings(Context context) {
        final LinkedHashMap<String, SettingData> map = new LinkedHashMap<>();
        // try-with-resources closes the cursor on every path, including the early return and any
        // exception.
        try (Cursor cursor = context.getContentResolver().query(SOUNDBAR_URI, null, null, null, null)) {
            if (cursor == null) {
                Log.w(SoundbarActivity.TAG, "soundbar settings provider not available");
                return map;
            }
            while (cursor.moveToNext()) {
                // A null or empty options column becomes an empty array instead of an array
                // holding one empty string; "low,high" splits into "low" and "high".
                final String options = cursor.getString(cursor.getColumnIndexOrThrow("options"));
                final SettingData data = new SettingData(
                    cursor.getString(cursor.getColumnIndexOrThrow("settingId")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("description")),
                    cursor.getString(cursor.getColumnIndexOrThrow("value")),
                    SettingData.Type.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))),
                    options == null || options.isEmpty() ? new String[0] : options.split(","));
                // A later row with the same setting id replaces the earlier data but keeps the
                // key's first position, since LinkedHashMap keeps insertion order when a key is
                // put again.
                map.put(data.getSettingId(), data);
            }
        } catch (RuntimeException e) {
            Log.e(SoundbarActivity.TAG, "failed to read soundbar settings", e);
            // A missing column (getColumnIndexOrThrow) or an unknown type name (valueOf) lands
            // here; clearing drops rows already read, so the result holds all rows or none.
            map.clear();
        }
        return map;
    }
}
