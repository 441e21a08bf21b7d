/*
 * Reads and writes the requested primary and secondary locale setting held by a content provider,
 * and reconciles it with the device's default locale. fetchValue queries the two columns, builds a
 * LocaleSetting from the first row, and returns null on any failure. getCurrentLocaleSetting falls
 * back to a primary-only setting built from Locale.getDefault when the stored one is missing, not
 * a DLS pair, or disagrees with the default. updateAlexaLocaleContentProvider writes a setting
 * back through getContentValuesForAlexaLocale, whose keys match the columns fetchValue reads. Each
 * provider call acquires an unstable client and releases it in finally.
 */
package com.amazon.tv.sysappsutilslib.locale.manager;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.GenericSettings;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.LocaleUtils;
import com.amazon.tv.sysappsutilslib.utils.BaseContentObserver;
import com.amazon.tv.sysappsutilslib.utils.MinervaMetricHelper;

import java.util.List;
import java.util.Locale;

/**
 * Manager class for getting and setting Alexa locale settings
 */
public final class LocaleSettingManager extends BaseContentObserver<LocaleSetting> {

    private static final String TAG = "LocaleSettingManager";

    public final Context mContext;
    public final GenericSettings mGenericSettings;

    public LocaleSettingManager(final Context context) {
        super(context);
        mContext = context;
        mGenericSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createGenericSettings(context);
    }

    @Override
    public Uri getContentUri() {
        return new Uri.Builder()
            .scheme("content")
            .authority("com.amazon.vizzini")
            .path("alexa_locale_setting")
            .build();
    }

    @Override
    public LocaleSetting fetchValue() {
        LocaleSetting alexaLocaleSetting = null;
        final String[] projection = new String[]{
            "requested_primary_locale",
            "requested_secondary_locales"
        };
        Cursor c = null;
        ContentProviderClient vizziniClient = null;

        try {
            // As in the info manager, an unstable client turns provider death into a
            // RemoteException rather than killing this process.
            vizziniClient = mContentResolver
                .acquireUnstableContentProviderClient(getContentUri());

            if (vizziniClient == null) {
                LauncherLibrary.e(TAG, "Unable to query the Vizzini locale content provider");
                MinervaMetricHelper.recordCounterMetrics(mContext,
                    "VIZZINI_LOCALE_SETTING_PROVIDER_NOT_AVAILABLE");
                return alexaLocaleSetting;
            }

            c = vizziniClient.query(getContentUri(), projection, null, null, null);

            // Only the first row is read; an empty or null cursor leaves the result null.
            if (c != null && c.moveToFirst()) {
                final int primaryLocaleIndex = c.getColumnIndex("requested_primary_locale");
                final int secondaryLocalesIndex = c.getColumnIndex("requested_secondary_locales");

                final String primaryLocaleCode = c.getString(primaryLocaleIndex);
                // The secondary code may be null; only a null primary aborts, and
                // LocaleUtils.getLocalesFromCode receives the secondary value as is.
                final String secondaryLocaleCode = c.getString(secondaryLocalesIndex);

                if (primaryLocaleCode == null) {
                    // Abort if primary locale not present as it is required
                    LauncherLibrary.w(TAG, "Alexa primary locale found to be null");
                    return alexaLocaleSetting;
                } else {
                    // For example, a stored primary of "de-DE" becomes Locale.GERMANY.
                    final Locale primaryLocale = Locale.forLanguageTag(primaryLocaleCode);
                    final List<Locale> secondaryLocales = LocaleUtils.getLocalesFromCode(secondaryLocaleCode);
                    alexaLocaleSetting = LocaleSetting.builder()
                        .primaryLocale(primaryLocale)
                        .secondaryLocales(secondaryLocales)
                        .build();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occured querying to content provider - " + e);
        } catch (Exception e) {
            LauncherLibrary.wtf(TAG, "Unknown exception occured - " + e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (vizziniClient != null) {
                vizziniClient.release();
            }
        }

        // Reached only after the try completes or an exception is caught, not after the early
        // returns above, so it logs an empty cursor or a caught exception.
        if (alexaLocaleSetting == null) {
            LauncherLibrary.e(TAG, "Invalid locale setting found");
        }

        return alexaLocaleSetting;
    }

    /**
     * Returns the current Alexa locale setting
     */
    public LocaleSetting getCurrentLocaleSetting() {
        // Example: with default en-US and a stored DLS pair whose primary is en-US, the stored
        // setting with its secondary locales is returned; if the stored primary is de-DE, the
        // result carries only en-US as primary.
        final Locale currentLocale = Locale.getDefault();
        final LocaleSetting localeSetting = getValue();

        // The null check comes first so the short-circuit stops isDLSPair and getPrimaryLocale
        // from being called on null.
        if (localeSetting == null
            || !localeSetting.isDLSPair()
            || !localeSetting.getPrimaryLocale().equals(currentLocale)) {
            return LocaleSetting.builder()
                .primaryLocale(currentLocale)
                .build();
        }

        return localeSetting;
    }

    /**
     * Build content values from Alexa setting
     */
    public static ContentValues getContentValuesForAlexaLocale(final LocaleSetting localeSetting) {
        // Both keys match the columns read by fetchValue; the primary is written as a language
        // tag, e.g. Locale.UK becomes "en-GB", which forLanguageTag parses back to the same
        // Locale.
        final String secondaryLocalesCode = localeSetting.getSecondaryLocalesCode();
        final String primaryLocaleCode = localeSetting.getPrimaryLocale().toLanguageTag();

        final ContentValues contentValues = new ContentValues();
        contentValues.put("requested_primary_locale", primaryLocaleCode);
        contentValues.put("requested_secondary_locales", secondaryLocalesCode);
        return contentValues;
    }

    /**
     * Updates the Alexa locale content provider with the given setting
     *
     * @param localeSetting {@link LocaleSetting} to store
     */
    public boolean updateAlexaLocaleContentProvider(final LocaleSetting localeSetting) {
        // Stays false on every path except a provider report of at least one updated row.
        boolean isLocaleUpdated = false;
        ContentProviderClient vizziniClient = null;
        try {
            vizziniClient = mContentResolver
                .acquireUnstableContentProviderClient(getContentUri());

            if (vizziniClient == null) {
                LauncherLibrary.e(TAG, "Unable to update the Vizzini locale content provider");
                MinervaMetricHelper.recordCounterMetrics(mContext,
                    "VIZZINI_LOCALE_SETTING_PROVIDER_NOT_AVAILABLE");
                return isLocaleUpdated;
            }

            // A null setting or primary locale throws here; the generic catch logs it and false is
            // returned.
            LauncherLibrary.i(TAG, String.format("Updating alexa primary locale to %s secondary locale to %s",
                localeSetting.getPrimaryLocale().toLanguageTag(), localeSetting.getSecondaryLocalesCode()));

            final ContentValues contentValues = getContentValuesForAlexaLocale(localeSetting);
            // Null selection and arguments leave the choice of rows to the provider; zero rows
            // counts as failure.
            final int rowsUpdated = vizziniClient.update(getContentUri(), contentValues, null, null);

            if (rowsUpdated > 0) {
                isLocaleUpdated = true;
                Log.i(TAG, "Update Alexa setting success, Rows updated - " + rowsUpdated);
            } else {
                Log.e(TAG, "No rows updated");
            }
        } catch (RemoteException e) {
            LauncherLibrary.e(TAG, "RemoteException occured querying to content provider - " + e);
        } catch (Exception e) {
            LauncherLibrary.wtf(TAG, "Unknown exception occured - " + e);
        } finally {
            if (vizziniClient != null) {
                vizziniClient.release();
            }
        }
        return isLocaleUpdated;
    }
}
