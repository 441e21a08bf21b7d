/*
 * Read-only content provider that answers one query URI with a single-row cursor reporting whether
 * a child profile exists on the device. onCreate keeps the provider context and builds the URI
 * matcher that query depends on. query checks Amazon user-manager support before asking the user
 * service, so devices without that support report false. Insert, update, delete and getType all
 * throw UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.provider;

import amazon.os.AmazonUserManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * SettingsContentProvider allows client apps to get list of settings states.
 */
public class SettingsContentProvider extends ContentProvider {
    public static final String TAG = Utils.getSafeTag("SettingsContentProvider");
    public static final String[] SETTING_STATE_COLUMNS =
            {"settingKey", "settingValue"};
    /**
     * Set in onCreate; query passes it to both the support check and the child lookup.
     */
    public Context mContext;
    public UriMatcher mUriMatcher;

    @Override
    public final boolean onCreate() {
        mContext = getContext();

        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only this authority and path match, with code 0; any other URI reaches the default
        // branch of query and throws IllegalArgumentException.
        uriMatcher.addURI(
                "com.amazon.tv.settings.v2.SettingsContentProvider",
                "settingStates", 0);
        mUriMatcher = uriMatcher;

        return true;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("insert operation is not supported");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete operation is not supported");
    }

    @Override
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException("getType operation is not supported");
    }

    @Override
    public final Cursor query(
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        Log.i(TAG, "uri : " + uri + "; calling package : " + getCallingPackage());

        switch (mUriMatcher.match(uri)) {
            case 0:
                try {
                    MatrixCursor cursor = new MatrixCursor(SETTING_STATE_COLUMNS);
                    // The conditional short-circuits: when the user manager is unsupported, the
                    // lookup and its cast never run and the value is false.
                    boolean isChildRegisteredInDevice =
                            Utils.isAmazonUserManagerSupported(mContext)
                                    ? isChildRegisteredInDevice(mContext) : false;
                    Log.i(TAG, "is child profile registered in device ? "
                            + isChildRegisteredInDevice);
                    // The row holds the key string and a Boolean, matching the two columns in
                    // order.
                    cursor.addRow(new Object[]{
                            "isChildProfileRegisteredInDevice",
                            isChildRegisteredInDevice});
                    return cursor;
                } catch (Exception exception) {
                    Log.wtf(TAG, "Exception in querying setting states", exception);
                    return null;
                }
            default:
                throw new IllegalArgumentException("Unsupported uri : " + uri);
        }
    }

    @Override
    public final int update(
            Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update operation is not supported");
    }

    /**
     * Casts the USER_SERVICE system service to AmazonUserManager, which is why query only calls it
     * after the support check.
     */
    private static boolean isChildRegisteredInDevice(Context context) {
        return ((AmazonUserManager) context.getSystemService(Context.USER_SERVICE))
                .doChildrenExist(true);
    }
}
