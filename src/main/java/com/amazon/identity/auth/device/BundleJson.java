package com.amazon.identity.auth.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Locale;

/**
 * Small helpers of the stores: cursors, insert-or-update rows, bundles as JSON, locale tags.
 */
public final class BundleJson {
    private BundleJson() {
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Updates the rows the selection matches, or inserts the values when none matched; false when
     * neither wrote a row.
     */
    public static boolean insertOrUpdate(SQLiteDatabase db, String table, ContentValues values, String selection,
            String[] selectionArgs) {
        if (db.update(table, values, selection, selectionArgs) > 0) {
            return true;
        }
        return db.insert(table, null, values) != -1L;
    }

    /** The bundle's entries as a JSON object; nested bundles and arrays become objects and arrays. */
    public static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, toJson((Bundle) value));
            } else if (value instanceof String[]) {
                JSONArray array = new JSONArray();
                for (String s : (String[]) value) {
                    array.put(s);
                }
                json.put(key, array);
            } else if (value != null && value.getClass().isArray()) {
                JSONArray array = new JSONArray();
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    array.put(Array.get(value, i));
                }
                json.put(key, array);
            } else if (value instanceof Collection) {
                json.put(key, new JSONArray((Collection<?>) value));
            } else {
                json.put(key, value == null ? JSONObject.NULL : value);
            }
        }
        return json;
    }

    /** The locale as a language tag with an underscore, for example en_US. */
    public static String toLanguageTag(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
