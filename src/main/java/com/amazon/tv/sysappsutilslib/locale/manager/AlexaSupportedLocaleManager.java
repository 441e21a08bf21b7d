/*
 * Reads the supported-locale JSON from a content provider and wraps it in
 * AlexaSupportedLocaleInfo, serving as the fetch step of BaseContentObserver. fetchValue acquires
 * a client for the URI from getContentUri, queries one column, parses only the first row and
 * releases the cursor and client in finally. It yields null when the provider is unavailable, the
 * cursor is empty, the column is missing or anything throws; getAlexaSupportedLocalesInfo returns
 * whatever getValue supplies.
 */
package com.amazon.tv.sysappsutilslib.locale.manager;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.sysappsutilslib.utils.BaseContentObserver;
import com.amazon.tv.sysappsutilslib.utils.MinervaMetricHelper;

/**
 * Manager class for fetching Alexa supported locale information.
 */
public final class AlexaSupportedLocaleManager extends BaseContentObserver<AlexaSupportedLocaleInfo> {

    public static final String TAG = "AlexaSupportedLocaleMan";

    public final Context mContext;

    public AlexaSupportedLocaleManager(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Uri getContentUri() {
        return new Uri.Builder()
            .scheme("content")
            .authority("com.amazon.vizzini.locale")
            .path("alexa_locales_info")
            .build();
    }

    @Override
    public AlexaSupportedLocaleInfo fetchValue() {
        Log.i(TAG, "Fetching Alexa supported locales information from Vizzini");
        AlexaSupportedLocaleInfo value = null;
        final String[] projection = new String[]{"alexa_supported_locales"};
        Cursor c = null;
        ContentProviderClient vizziniClient = null;

        try {
            // An unstable client keeps this process alive if the provider process dies; the
            // failure then arrives as a RemoteException.
            vizziniClient = mContentResolver
                .acquireUnstableContentProviderClient(getContentUri());

            if (vizziniClient == null) {
                LauncherLibrary.e(TAG, "Unable to query the Vizzini locale content provider");
                MinervaMetricHelper.recordCounterMetrics(mContext,
                    "VIZZINI_LOCALE_INFO_PROVIDER_NOT_AVAILABLE");
                return value;
            }

            c = vizziniClient.query(getContentUri(), projection, null, null, null);

            if (c != null && c.moveToFirst()) {
                final int localeInfoArrayIndex = c.getColumnIndex("alexa_supported_locales");

                // getColumnIndex returns -1 when the provider omits the column.
                if (localeInfoArrayIndex == -1) {
                    Log.e(TAG, "Alexa supported locale info not present in result");
                    return value;
                }

                final String localeJsonInfo = c.getString(localeInfoArrayIndex);
                value = new AlexaSupportedLocaleInfo(localeJsonInfo);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occured querying to content provider - " + e);
        } catch (Exception e) {
            LauncherLibrary.wtf(TAG, "Unknown exception occured - " + e);
        } finally {
            // Runs for the early returns too, so a client acquired before them is still released.
            if (c != null) {
                c.close();
            }
            if (vizziniClient != null) {
                vizziniClient.release();
            }
        }

        return value;
    }

    /**
     * Returns the Alexa supported locale information
     */
    public AlexaSupportedLocaleInfo getAlexaSupportedLocalesInfo() {
        return getValue();
    }
}
