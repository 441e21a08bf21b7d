package com.amazon.tv.settings.v2.tv.preferences;

import android.support.v4.app.InfoLogAndUsbNotificationText;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Callback used to receive result of get country code async call.
 */
public final class CountryFetchCallback implements FutureCallback {
    public final FreeviewPlayHDPreference mPreference;

    public CountryFetchCallback(FreeviewPlayHDPreference preference) {
        mPreference = preference;
    }

    @Override
    public void onSuccess(Object result) {
        String cor = (String) result;
        InfoLogAndUsbNotificationText.logInfo("Country fetched is ", cor,
                FreeviewPlayHDPreference.TAG);
        // A null result is stored as is, and shouldShowLayout then treats it as no country.
        mPreference.mCountryOfResidence = cor;
        mPreference.mFreeviewPlayPreferenceAvailabilityCallback.onPreferenceAvailable();
    }

    @Override
    public void onFailure(Throwable t) {
        // A failed fetch is logged and the country is left as it was, so shouldShowLayout
        // decides with the current value.
        Log.e(FreeviewPlayHDPreference.TAG, "Exception while getting country code", t);
        mPreference.mFreeviewPlayPreferenceAvailabilityCallback.onPreferenceAvailable();
    }
}
