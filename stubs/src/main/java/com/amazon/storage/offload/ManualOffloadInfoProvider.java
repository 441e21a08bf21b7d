/*
 * Stand-in for the device storage service's offload provider (authority com.amazon.provider.storage.offload,
 * another app on the device), whose manualOffloadInfo rows tell whether apps may be offloaded by hand and
 * which apps may not: one row (preferenceName, preferenceValue) per preference, e.g. isManualOffloadSupported
 * = true, manualOffloadUnsupportedApps = pkg1,pkg2. The service's configuration comes from the host: an update
 * of manualOffloadInfo with NAME=VALUE pairs sets those preferences for the run.
 */
package com.amazon.storage.offload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ManualOffloadInfoProvider extends ContentProvider {
    private final Map<String, String> mPreferences = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"preferenceName", "preferenceValue"});
        mPreferences.forEach((name, value) -> cursor.addRow(new Object[] {name, value}));
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        for (String name : values.keySet()) {
            mPreferences.put(name, values.getAsString(name));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return values.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
