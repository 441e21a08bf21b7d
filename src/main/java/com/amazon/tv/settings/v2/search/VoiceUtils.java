package com.amazon.tv.settings.v2.search;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Provides voice related constants and a check whether voice search is supported in a locale
 */
public final class VoiceUtils {

    public static final String TAG = Utils.getSafeTag("VoiceUtils");

    /**
     * Key codes treated as the Alexa button.
     */
    public static final Set<Integer> ALEXA_BUTTON = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(319, 322)));

    /**
     * Component of the speech-to-text service.
     */
    public static final ComponentName VIZZINI_RECOGNITION_SERVICE = new ComponentName("com.amazon.vizzini",
            "com.amazon.vizzini.voiceservice.SpeechToTextService");

    /**
     * Checks if Voice Searching is supported by Alexa in the given Locale.
     * Triggers a refresh of the supported locales if they are not available.
     *
     * @param context context used to record metrics
     * @param currentLocale locale to check
     * @return {@code true} if voice search is supported in current locale
     */
    public static boolean isVoiceSupportedInLocale(final Context context, Locale currentLocale) {
        // The locale list is read from the cache already held in memory; this call does not wait
        // for a fresh fetch.
        final AlexaSupportedLocaleManager localeManager = SettingsApplication.sInstance.getLocaleListProvider().mAlexaSupportedLocalesManager;
        AlexaSupportedLocaleInfo alexaSupportedLocalesInfo = localeManager.getAlexaSupportedLocalesInfo();
        if (alexaSupportedLocalesInfo != null && alexaSupportedLocalesInfo.getMAlexaLocales() != null) {
            Log.i(TAG, "Current locale: " + currentLocale + ", Supported Locales: " + alexaSupportedLocalesInfo.getMAlexaLocales());
            // Locale equality is exact, so a locale differing only in country or variant does not
            // count as supported.
            if(alexaSupportedLocalesInfo.getMAlexaLocales().contains(currentLocale)) {
                Log.d(TAG, "Voice search is supported by Alexa for locale: " + currentLocale);
                return true;
            }
            Log.d(TAG, "Voice search is not supported by Alexa for locale: " + currentLocale);
        } else {
            Log.e(TAG, "Could not get alexa supported locales. Refreshing the locales");
            // The refresh is posted to the worker thread, so this call still returns false; later
            // calls may see the refreshed list.
            localeManager.invalidate();
            // One error counter is recorded for each call that finds no locale list, so repeated
            // checks record repeated errors.
            MinervaMetricHelper.recordCounterMetrics(context, "rk4m0rfq",
                    "byp5/2/04330460",
                    "searchMetricCounter", Collections.singletonList(
                            Pair.create("searchMetricKey", "AlexaSupportedLocaleFetchError")));
        }
        // Reached both when the locale is unsupported and when the list is unavailable; callers
        // cannot tell the two apart.
        return false;
    }

}
