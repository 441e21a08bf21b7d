/*
 * Answers read-only queries for three privacy-setting URIs (usage, advertising and cookie consent)
 * with two-column settingName/settingValue cursors. URI_MATCHER turns each registered authority
 * and path into code 0, 1 or 2, and query branches on that code to read values from setting
 * handlers, the ad-ID manager, secure settings or a system service. onCreate must run first: it
 * stores the context that query checks, and when isStreamlineFOS holds it builds the ad-ID manager
 * that the advertising branch reads. Delete, getType, insert and update always throw
 * UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.tv.preferences.details.privacy;

import amazon.app.ads.AdvertisingIdManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.adidmanager.manager.AmazonAdIdManager;
import com.amazon.dpc.settings.contracts.PrivacySettingsContract;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

public class PrivacySettingsProvider extends ContentProvider {
    public static final String TAG = Utils.getSafeTag("PrivacySettingsProvider");
    /**
     * Built with -1 as the no-match code, so a URI outside the three registrations returns -1,
     * which query reports as unresolved.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    public AmazonAdIdManager mAmazonAdIdManager;
    public Context mContext;

    static {
        // Each authority registers only the last segment of its contract path, giving code 0 for
        // usage, 1 for advertising and 2 for cookie consent.
        URI_MATCHER.addURI("com.amazon.dpc.settings.usage", PrivacySettingsContract.Paths.USAGE_SETTINGS_PATH.getLastPathSegment(), 0);
        URI_MATCHER.addURI("com.amazon.dpc.settings.advertising", PrivacySettingsContract.Paths.ADVERTISING_SETTINGS_PATH.getLastPathSegment(), 1);
        URI_MATCHER.addURI("com.amazon.dpc.settings.cookieconsent", PrivacySettingsContract.Paths.COOKIE_CONSENT_PATH.getLastPathSegment(), 2);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported.");
    }

    @Override
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException("getType is not supported.");
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not supported.");
    }

    @Override
    public final boolean onCreate() {
        this.mContext = getContext();
        // The returned instance is discarded here; query fetches the factory instance again on
        // every call.
        SettingHandlerFactory.getInstance();
        if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
            this.mAmazonAdIdManager = new AmazonAdIdManager(this.mContext, new AmazonAdIdManager.ServiceStateListener() {
                @Override
                public final void onConnected() {
                    Log.i(PrivacySettingsProvider.TAG, "amazonAdIdManager.onConnected");
                }

                @Override
                public final void onDisconnected() {
                    Log.i(PrivacySettingsProvider.TAG, "amazonAdIdManager.onDisconnected");
                    // A new manager connects again, so later queries still read the advertising
                    // ID while this process runs.
                    PrivacySettingsProvider.this.mAmazonAdIdManager = new AmazonAdIdManager(PrivacySettingsProvider.this.mContext, this);
                }
            });
        }
        // Returns true even when no ad-ID manager was created.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projections, String selection, String[] selectionArgs, String sortOrder) {
        int matchResult = URI_MATCHER.match(uri);
        MatrixCursor cursor = null;
        // A null context means onCreate has not stored one, so every query is refused with null.
        if (this.mContext == null) {
            Log.wtf(TAG, "Context is null while trying to query privacy settings provider.");
            return null;
        } else if (matchResult == -1) {
            Log.e(TAG, "The requested uri could not be resolved. Uri=" + uri.getPath());
            return null;
        } else {
            if (matchResult == 0) {
                // Both handlers' values are cast to Integer, so a handler returning any other type
                // makes the query throw ClassCastException.
                int appUsage = ((Integer) SettingHandlerFactory.getInstance().getHandler(SettingKey.COLLECT_APP_USAGE_DATA).getSetting(this.mContext)).intValue();
                int deviceUsage = ((Integer) SettingHandlerFactory.getInstance().getHandler(SettingKey.DEVICE_USAGE_DATA).getSetting(this.mContext)).intValue();
                cursor = new MatrixCursor(new String[]{"settingName", "settingValue"});
                cursor.addRow(new Object[]{"appUsageData", Integer.valueOf(appUsage)});
                cursor.addRow(new Object[]{"deviceUsageData", Integer.valueOf(deviceUsage)});
            } else if (matchResult == 1) {
                boolean adsOn = ((Boolean) SettingHandlerFactory.getInstance().getHandler(SettingKey.INTEREST_BASED_ADS).getSetting(this.mContext)).booleanValue();
                cursor = new MatrixCursor(new String[]{"settingName", "settingValue"});
                // The boolean is stored as 1 or 0, so every settingValue in the usage and
                // interest-based-ads rows is an integer.
                cursor.addRow(new Object[]{"interestBasedAds", Integer.valueOf(adsOn ? 1 : 0)});
                // When the hybrid feature is supported, the row holds the literal "HYBRID" and
                // neither the manager nor secure settings is read.
                if (Utils.isHybridAdIdFeatureSupported(this.mContext)) {
                    cursor.addRow(new Object[]{"advertisingId", "HYBRID"});
                } else {
                    String advertisingId = null;
                    if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
                        try {
                            // The caught NullPointerException covers a manager that was never
                            // created; the row is then still added with a null value.
                            advertisingId = this.mAmazonAdIdManager.fetchAdvertisingId();
                        } catch (NullPointerException e) {
                            Log.e(TAG, "Error reading ad Id from AmazonAdIdManager", e);
                        }
                    } else {
                        // Outside isStreamlineFOS the ID comes from the "advertising_id" secure
                        // setting, and the row is added even if that read returns null.
                        SecureSettingsHelper mSecureSettingsHelper = new SecureSettingsHelper(this.mContext);
                        advertisingId = mSecureSettingsHelper.getString("advertising_id");
                    }
                    cursor.addRow(new Object[]{"advertisingId", advertisingId});
                }
            } else if (matchResult == 2) {
                cursor = new MatrixCursor(new String[]{"settingName", "settingValue"});
                // Under isStreamlineFOS this branch returns a cursor with both columns but no
                // rows.
                if (!com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
                    AdvertisingIdManager advertisingIdManger = (AdvertisingIdManager) this.mContext.getSystemService("AdvertisingIdManagerService");
                    // getCookieConsent is called once per row, so the two values come from
                    // separate calls.
                    cursor.addRow(new Object[]{"cookieConsentGlobal", advertisingIdManger.getCookieConsent().getCookieConsentGlobal()});
                    cursor.addRow(new Object[]{"cookieConsentRevision", advertisingIdManger.getCookieConsent().getCookieConsentRevision()});
                }
            }
            // Since the matcher only yields 0, 1 or 2 besides -1, the cursor is always non-null
            // here.
            return cursor;
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported.");
    }
}
