/*
 * Content provider with a single query URI that returns the system apps whose uninstall the UI
 * supports, one row per app name. Each query reads the settings config fresh, takes its uninstall
 * section, and hands it to AppUninstallHelper, which produces the list. Any failure along that
 * path is logged and yields a null cursor. Other URIs throw, and every write operation and getType
 * throws UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;


import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.systemappuninstalllib.Utils;
import com.amazon.systemappuninstalllib.model.Ui2PAppUninstallConfig;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;

import java.util.List;

/**
 * SystemAppUninstallInfoProvider allows client apps to get list of system apps that supports user
 * triggered uninstall feature.
 */
public class SystemAppUninstallInfoProvider extends ContentProvider {

    /**
     * Tag built through the uninstall library's getSafeTag ("ST-" prefix) rather than the Utils
     * helper the other providers use.
     */
    public static final String TAG = Utils.getSafeTag("SystemAppUninstallInfoProvider");
    /**
     * Name of the cursor's only column.
     */
    private static final String COLUMN_APP_LIST = "uninstallSupportedAppsKey";
    public UriMatcher mUriMatcher;

    @Override
    public final boolean onCreate() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only this authority and path match, with code 0; any other URI hits the default branch
        // of query and throws IllegalArgumentException.
        uriMatcher.addURI(
                "com.amazon.provider.SystemAppUninstall",
                "uninstallSupportedApps",
                0);
        mUriMatcher = uriMatcher;

        return true;
    }

    @Override
    public final Cursor query(
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        // Logs the calling package for every query, before the URI is checked.
        Log.i(TAG, "uri : " + uri + "; calling package : " + getCallingPackage());

        switch (mUriMatcher.match(uri)) {
            case 0:
                try {
                    MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_APP_LIST});
                    // A new config provider is built on each query with the application context,
                    // so each call sees the config as it is at that moment; this class caches
                    // nothing.
                    SettingsConfigProvider configProvider =
                            new SettingsConfigProvider(getContext().getApplicationContext());
                    Config config = configProvider.getConfig();
                    Ui2PAppUninstallConfig ui2PAppUninstallConfig =
                            config.getUi2PAppUninstallConfig();
                    AppUninstallHelper appUninstallHelper = new AppUninstallHelper(getContext());
                    List<String> appList = appUninstallHelper
                            .getUiUninstallSupportedApps(ui2PAppUninstallConfig);
                    Log.i(TAG, "uninstall supported app list: " + appList);
                    // Each name becomes one single-column row; an empty list gives a cursor with
                    // zero rows rather than null.
                    for (String appName : appList) {
                        cursor.newRow().add(appName);
                    }
                    return cursor;
                } catch (Exception exception) {
                    // Only the exception's string form is logged, not its stack trace, and the
                    // caller receives null.
                    Log.e(TAG, "Exception in querying uninstall supported apps: " + exception);
                    return null;
                }
            default:
                throw new IllegalArgumentException("Unsupported uri : " + uri);
        }
    }

    @Override
    public final int update(
            final Uri uri, final ContentValues contentValues,
            final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("update operation is not supported");
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues contentValues) {
        throw new UnsupportedOperationException("insert operation is not supported");
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("delete operation is not supported");
    }

    @Override
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException("getType operation is not supported");
    }
}
