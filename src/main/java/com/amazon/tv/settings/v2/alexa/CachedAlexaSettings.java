/*
 * Fetches the device preferences from the server and keeps the last successful result in memory.
 * fetchFromServer sets mIsFetching, tells the FetchListener it started, and asks the settings
 * manager to get cookies and then preferences. On success mGetPrefsCallback stores the result. On
 * success or failure it clears the flag and tells the listener it is done.
 */
package com.amazon.tv.settings.v2.alexa;

import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Callback;

/* Caches the {@link DevicePreferences} fetched from the server. */
public final class CachedAlexaSettings {
    public DevicePreferences mPrefs;
    private final FetchListener mListener;

    /**
     * On failure the previous mPrefs is kept, which is null if no fetch has succeeded yet.
     */
    Callback mGetPrefsCallback = new Callback() {
        @Override
        public final void onSuccess(Object preferences) {
            DevicePreferences prefs = (DevicePreferences) preferences;
            Log.i("CachedAlexaSettings", "successfully retrieved device preferences");
            CachedAlexaSettings cachedAlexaSettings = CachedAlexaSettings.this;
            cachedAlexaSettings.mPrefs = prefs;
            cachedAlexaSettings.mIsFetching = false;
            cachedAlexaSettings.mListener.onDoneFetching();
        }

        @Override
        public final void onFailure() {
            Log.w("CachedAlexaSettings", "Failed to get device preferences");
            CachedAlexaSettings cachedAlexaSettings = CachedAlexaSettings.this;
            cachedAlexaSettings.mIsFetching = false;
            cachedAlexaSettings.mListener.onDoneFetching();
        }
    };
    /**
     * Only logs the outcome of a preferences update; it changes no state.
     */
    public Callback mSetPrefsCallback = new Callback() {
        @Override
        public final void onSuccess(Object result) {
            Log.i("CachedAlexaSettings", "Successfully set device preferences");
        }

        @Override
        public final void onFailure() {
            Log.w("CachedAlexaSettings", "Failed to set device preferences");
        }
    };

    public interface FetchListener {
        void onStartFetching();

        void onDoneFetching();
    }

    public CachedAlexaSettings(FetchListener fetchListener) {
        this.mListener = fetchListener;
    }

    /** Whether Alexa is supported for the customer's marketplace; set by AlexaSettingsManager.getAlexaSettings. */
    boolean mIsAlexaEnabled;

    public final boolean isAlexaEnabled() {
        return mIsAlexaEnabled;
    }

    /** The Alexa postal code of this device, or null before the preferences are fetched. */
    public final String getCurrentAlexaDefaultZipCodeValue() {
        return mPrefs == null ? null : mPrefs.getPostalCode();
    }

    /**
     * Guards against overlapping requests: a call made while a fetch is outstanding is ignored,
     * and a new fetch can start only after one of the get callbacks clears this flag.
     */
    boolean mIsFetching = false;

    public final void fetchFromServer() {
        if (!this.mIsFetching) {
            this.mIsFetching = true;
            this.mListener.onStartFetching();
            AlexaSettingsManager alexaSettingsManager =
                    SettingsApplication.sInstance.getAlexaSettingsManager();
            // Device preferences are requested once the cookies have been fetched
            alexaSettingsManager.mCookieFetcher.getCookies(
                    new PreferencesGetCallback(alexaSettingsManager, this.mGetPrefsCallback));
        }
    }

    /**
     * Keeps {@code prefs} as the cached preferences and, unless {@code localOnly}, sends them to
     * the server once the cookies are fetched; {@code callback} (or mSetPrefsCallback when null)
     * gets the outcome of the PUT.
     */
    public final void cachePreferences(DevicePreferences prefs, Callback callback, boolean localOnly) {
        this.mPrefs = prefs;
        if (!localOnly) {
            AlexaSettingsManager alexaSettingsManager =
                    SettingsApplication.sInstance.getAlexaSettingsManager();
            alexaSettingsManager.mCookieFetcher.getCookies(new PreferencesPutCallback(
                    alexaSettingsManager, prefs, callback != null ? callback : this.mSetPrefsCallback));
        }
    }
}
