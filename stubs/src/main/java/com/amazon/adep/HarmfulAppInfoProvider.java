/*
 * Stand-in for the device's app protection service provider (authority com.amazon.adep.provider, another app on
 * the device), whose harmfulAppInfo rows (packageName, warningMessage) name the installed apps it found harmful.
 * What it finds comes from the host: an update of harmfulAppInfo with packageName=PKG warningMessage=TEXT marks
 * the app (an empty warning clears the mark), and the observers of harmfulAppInfo are told.
 */
package com.amazon.adep;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HarmfulAppInfoProvider extends ContentProvider {
    private final Map<String, String> mWarnings = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"packageName", "warningMessage"});
        mWarnings.forEach((pkg, warning) -> cursor.addRow(new Object[] {pkg, warning}));
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        String pkg = values.getAsString("packageName");
        String warning = values.getAsString("warningMessage");
        if (TextUtils.isEmpty(warning)) {
            mWarnings.remove(pkg);
        } else {
            mWarnings.put(pkg, warning);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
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
