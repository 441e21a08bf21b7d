/*
 * Parses the locale configuration JSON once, in the constructor, into lookup sets and a fallback
 * map, then answers which supported locale to use for a given locale. Tag strings become Locale
 * objects with Locale.forLanguageTag, and the two pair lists are converted by
 * LocaleUtils.processDLSPairs. getMappedAlexaLocale tries four steps in order: the supported set,
 * then the fallback map, then a fixed en-IE rule, and finally a default of US English.
 */
package com.amazon.tv.sysappsutilslib.locale.manager;

import android.util.Log;

import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.LocaleUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.Value;

/**
 * Model class encapsulating Alexa supported locale information
 */
@Value
public final class AlexaSupportedLocaleInfo {

    public final Set<Locale> mAlexaLocales;
    public final Set<LocaleSetting> mDLSPairsSupported;
    public final Map<Locale, Locale> mAlexaFallbackLocaleMap;
    public final Set<LocaleSetting> mRecommendedDLSPairs;

    public Set<LocaleSetting> getRecommendedDLSPairs() {
        return mRecommendedDLSPairs;
    }

    /**
     * Creates an instance from given json string
     */
    public AlexaSupportedLocaleInfo(final String alexaLocaleConfig) {
        final AlexaSupportedLocaleConfig config = new Gson()
            .fromJson(alexaLocaleConfig, AlexaSupportedLocaleConfig.class);

        // A key absent from the JSON leaves this list, or the fallback map below, null, and the
        // loop then throws NullPointerException; AlexaSupportedLocaleManager catches that and
        // yields null.
        final List<String> alexaLocalesCode = config.getAlexaSupportedLocales();
        final Set<Locale> alexaLocales = new HashSet<>();
        for (final String localeCode : alexaLocalesCode) {
            // Tags must use hyphenated BCP 47 form, so "en-GB" yields Locale.UK.
            alexaLocales.add(Locale.forLanguageTag(localeCode));
        }
        mAlexaLocales = alexaLocales;

        final List<List<String>> dlsPairsSupported = config.getDlsPairs();
        mDLSPairsSupported = LocaleUtils.processDLSPairs(dlsPairsSupported);

        final Map<String, String> fallbackMap = config.getAlexaFallbackLocaleMap();
        final Map<Locale, Locale> alexaFallbackLocalMap = new HashMap<>();
        for (final Map.Entry<String, String> entry : fallbackMap.entrySet()) {
            final String fromLocaleCode = entry.getKey();
            final Locale fromLocale = Locale.forLanguageTag(fromLocaleCode);

            final String toLocaleCode = entry.getValue();
            final Locale toLocale = Locale.forLanguageTag(toLocaleCode);

            // If two keys parse to equal Locales, the later put overwrites the earlier one.
            alexaFallbackLocalMap.put(fromLocale, toLocale);
        }
        mAlexaFallbackLocaleMap = alexaFallbackLocalMap;

        final List<List<String>> recommendedDLSPairs = config.getRecommendedDLSPairs();
        mRecommendedDLSPairs = LocaleUtils.processDLSPairs(recommendedDLSPairs);
    }

    /**
     * Returns the mapped locale supported by Alexa
     *
     * @param locale Locale for which supported Alexa locale is to be determined
     * @return Alexa supoported locale
     */
    public Locale getMappedAlexaLocale(final Locale locale) {
        // Lookups use Locale.equals, so a match needs the same language, country and variant:
        // plain "en" does not match en-US.
        if (mAlexaLocales.contains(locale)) {
            return locale;
        }

        if (mAlexaFallbackLocaleMap.containsKey(locale)) {
            return mAlexaFallbackLocaleMap.get(locale);
        }

        // If no fall back locale is set,then determine locale base on language
        if (locale.equals(new Locale("en", "IE"))) {
            return Locale.UK;
        }

        // For example, fr-CA with no entry in either collection logs this warning and gets
        // Locale.US.
        Log.w("AlexaSupportedLocaleInfo", "No Alexa locale found for the locale:" + locale);
        return Locale.US;
    }
}
