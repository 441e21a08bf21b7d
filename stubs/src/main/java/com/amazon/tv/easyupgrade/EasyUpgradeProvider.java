/*
 * Stand-in for the upgrade app's settings provider (authority com.amazon.tv.easyupgrade, another app
 * on the device), which keeps the settings its clients back up so a new device can restore them.
 * It keeps each row it is given (name, value, version and, for a profile's setting, dimension_type
 * and dimension_key) for the run, the latest backup of a setting replacing the one before; an
 * insert answers its status 0 (success) as the last path segment, a bulk insert the number of rows
 * kept. A query lists what is kept.
 */
package com.amazon.tv.easyupgrade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EasyUpgradeProvider extends ContentProvider {
    private static final String[] COLUMNS = {"name", "value", "version", "dimension_type", "dimension_key"};
    private final Map<String, ContentValues> mRows = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.put(values.getAsString("name") + "/" + values.getAsString("dimension_type") + "/"
                + values.getAsString("dimension_key"), new ContentValues(values));
        return Uri.withAppendedPath(uri, "0");
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        for (ContentValues row : values) {
            insert(uri, row);
        }
        return values.length;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : mRows.values()) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = row.get(COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
