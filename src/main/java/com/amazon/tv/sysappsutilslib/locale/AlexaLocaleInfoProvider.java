/*
 * Holds fixed locale data and one lookup: ordered pairs of language tags, a set of locales used as
 * they are, and a fallback map for certain other locales. getMappedAlexaLocale resolves a locale
 * in three steps. It first checks SUPPORTED_ALEXA_LOCALES, then ALEXA_LOCALE_MAP, and falls back
 * to Locale.US, so it never returns null. DEFAULT_DLS_PAIRS collects the eight pairs into one
 * read-only list, and every value comes from java.util.Locale constants or CustomLocale.
 */
package com.amazon.tv.sysappsutilslib.locale;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AlexaLocaleInfoProvider {

    /**
     * Each pair holds two tags from Locale.toLanguageTag, in order, and its reverse follows it;
     * for example, this pair is ["en-IN", "hi-IN"] and HINDI_ENGLISH_IN_DLS_PAIR is ["hi-IN",
     * "en-IN"]. Arrays.asList returns fixed-size lists, so add and remove throw.
     */
    public static final List<String> ENGLISH_HINDI_IN_DLS_PAIR =
            Arrays.asList(CustomLocale.ENGLISH_INDIA.toLanguageTag(), CustomLocale.HINDI.toLanguageTag());

    public static final List<String> HINDI_ENGLISH_IN_DLS_PAIR =
            Arrays.asList(CustomLocale.HINDI.toLanguageTag(), CustomLocale.ENGLISH_INDIA.toLanguageTag());

    public static final List<String> ENGLISH_ESPANOL_US_DLS_PAIR =
            Arrays.asList(Locale.US.toLanguageTag(), CustomLocale.SPANISH_US.toLanguageTag());

    public static final List<String> ESPANOL_ENGLISH_US_DLS_PAIR =
            Arrays.asList(CustomLocale.SPANISH_US.toLanguageTag(), Locale.US.toLanguageTag());

    public static final List<String> ENGLISH_FRENCH_CA_DLS_PAIR =
            Arrays.asList(Locale.CANADA.toLanguageTag(), Locale.CANADA_FRENCH.toLanguageTag());

    public static final List<String> FRENCH_ENGLISH_CA_DLS_PAIR =
            Arrays.asList(Locale.CANADA_FRENCH.toLanguageTag(), Locale.CANADA.toLanguageTag());

    /**
     * This pair is ["en-US", "ja-JP"] and has two regions, while each pair above uses a single
     * region.
     */
    public static final List<String> ENGLISH_US_JAPANESE_JP_DLS_PAIR =
            Arrays.asList(Locale.US.toLanguageTag(), CustomLocale.JAPANESE_JAPAN.toLanguageTag());

    public static final List<String> JAPANESE_JP_ENGLISH_US_DLS_PAIR =
            Arrays.asList(CustomLocale.JAPANESE_JAPAN.toLanguageTag(), Locale.US.toLanguageTag());
    /*
     * A mapping for Locales that are not supported by Alexa to the closest Alexa supported locales.
     */
    public static final Map<Locale, Locale> ALEXA_LOCALE_MAP = Collections.unmodifiableMap(
            new HashMap<Locale, Locale>() {{
                // A key matches only through Locale.equals, which compares language, region,
                // script, variant and extensions; so "de-AT" maps to Locale.GERMANY, but a bare
                // "de" locale matches nothing here.
                put(CustomLocale.GERMAN_AUSTRIA, Locale.GERMANY);
                put(CustomLocale.DUTCH, Locale.UK);
                put(CustomLocale.SWEDEN, Locale.US);
                put(CustomLocale.POLISH, Locale.US);
                put(CustomLocale.PORTUGUESE_PORTUGAL, Locale.US);
                put(CustomLocale.ENGLISH_IRELAND, Locale.UK);
            }
            });

    /*
     * Alexa supported Locales.
     */
    public static final Set<Locale> SUPPORTED_ALEXA_LOCALES = Collections.unmodifiableSet(
            new HashSet<Locale>() {{
                // Locale.JAPAN equals CustomLocale.JAPANESE_JAPAN ("ja-JP"), so a locale built
                // either way is found in this set.
                add(Locale.US); // English (United States)
                add(Locale.CANADA); // English (Canada)
                add(Locale.UK); // English (United Kingdom)
                add(Locale.GERMANY); // German (Germany)
                add(Locale.CANADA_FRENCH); // French (Canada)
                add(Locale.FRANCE); // French (France)
                add(Locale.JAPAN); // Japanese (Japan)
                add(Locale.ITALY); // Italian (Italy)
                add(CustomLocale.ENGLISH_INDIA); // English (India)
                add(CustomLocale.HINDI); // Hindi (India)
                add(CustomLocale.ENGLISH_AUSTRALIA); // English (Australia)
                add(CustomLocale.SPANISH_MEXICO); // Spanish (Mexico)
                add(CustomLocale.SPANISH); // Spanish (Spain)
                add(CustomLocale.SPANISH_US); // Spanish (United States)
                add(CustomLocale.PORTUGUESE); // Portuguese (Brazil)
            }
            });

    /**
     * Checking the supported set before the map means a locale in both would be returned
     * unchanged. Traces: "fr-FR" comes back as is, "nl-NL" becomes Locale.UK, and "ko-KR" logs a
     * warning and becomes Locale.US. A null input matches neither collection and also yields
     * Locale.US.
     */
    public static Locale getMappedAlexaLocale(Locale currentLocale) {
        if (SUPPORTED_ALEXA_LOCALES.contains(currentLocale)) {
            return currentLocale;
        } else if (ALEXA_LOCALE_MAP.containsKey(currentLocale)) {
            return ALEXA_LOCALE_MAP.get(currentLocale);
        } else {
            // Log a warning and fall back to US locale
            Log.w("AlexaLocaleInfoProvider", "No Alexa locale found for the locale:" + currentLocale);
            return Locale.US;
        }
    }

    /**
     * The order is fixed: India, United States, Canada, then Japan, each pair followed by its
     * reverse. The outer list cannot be changed, and its elements are the same list objects as the
     * public pair fields above.
     */
    public static final List<List<String>> DEFAULT_DLS_PAIRS = Collections.unmodifiableList(
            Arrays.asList(
                    AlexaLocaleInfoProvider.ENGLISH_HINDI_IN_DLS_PAIR,
                    AlexaLocaleInfoProvider.HINDI_ENGLISH_IN_DLS_PAIR,
                    AlexaLocaleInfoProvider.ENGLISH_ESPANOL_US_DLS_PAIR,
                    AlexaLocaleInfoProvider.ESPANOL_ENGLISH_US_DLS_PAIR,
                    AlexaLocaleInfoProvider.ENGLISH_FRENCH_CA_DLS_PAIR,
                    AlexaLocaleInfoProvider.FRENCH_ENGLISH_CA_DLS_PAIR,
                    AlexaLocaleInfoProvider.ENGLISH_US_JAPANESE_JP_DLS_PAIR,
                    AlexaLocaleInfoProvider.JAPANESE_JP_ENGLISH_US_DLS_PAIR)
    );
}
