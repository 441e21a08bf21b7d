/*
 * Reads one boolean preference, by key, from a content provider's prefs table. The lookup queries
 * the provider for rows matching the key. It turns the value column into a boolean only when
 * exactly one row comes back. A missing resolver, a missing or ambiguous row, or an
 * IllegalStateException all end in false.
 */
package com.amazon.devicea11y.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class LoganUtils {
    public static final Uri LOGAN_PREFS_PROVIDER_URI = Uri.parse("content://com.amazon.logan.provider.LoganProvider/prefs");

    /**
     * The result is Boolean.parseBoolean of the stored text, so "TRUE" gives true while "yes", "1"
     * or no row give false.
     */
    public static boolean getPrefsBoolean(Context context, String key) {
        String value = null;
        try {
            // The column order here places the value at index 1, which getString(1) reads below.
            String[] projection = new String[]{"key", "value"};
            String[] selectionArgs = new String[]{key};
            ContentResolver contentResolver = null;
            // A ContextWrapper without a base throws here; the resolver then stays null, no query
            // runs and the method returns false.
            try {
                contentResolver = context.getContentResolver();
            } catch (NullPointerException e) {
                Log.w("LoganUtils", "Couldn't retrieve contentResolver because base wasn't set in ContextWrapper");
            }
            if (contentResolver != null) {
                Cursor cursor = contentResolver.query(LOGAN_PREFS_PROVIDER_URI, projection, "key=?", selectionArgs, null);
                if (cursor != null) {
                    try {
                        // Zero matches, or more than one, leave value null, so the method returns
                        // false.
                        if (cursor.getCount() == 1) {
                            cursor.moveToFirst();
                            value = cursor.getString(1);
                        }
                    } catch (Throwable th) {
                        try {
                            cursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    cursor.close();
                }
            }
        } catch (IllegalStateException e2) {
            // Falls back to the value read so far, or false.
        }
        return value != null && Boolean.parseBoolean(value);
    }
}
