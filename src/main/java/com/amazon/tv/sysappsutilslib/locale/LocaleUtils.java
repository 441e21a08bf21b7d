/*
 * Turns a LocaleSetting into the visible and spoken strings of the locale page, and converts
 * between a setting and its '/'-joined tag code. getLocaleInfo reads resource ids for the primary
 * locale from LocalePageTextProvider.mLocalePageResourceMap, picks single-locale or DLS-pair
 * headings, and fills accessibility text only for locales in the two VoiceView lists.
 * getLocaleCode and getLocalesFromCode form a round trip through the code string, processDLSPairs
 * builds settings from lists of tags, and the other helpers read a package metadata flag and check
 * voice support.
 */
package com.amazon.tv.sysappsutilslib.locale;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LocaleUtils {
    /**
     * Primary locales for which getLocaleInfo loads separate accessibility descriptions for the
     * headings and the menu language; for any other locale those stay null.
     */
    public static final List<Locale> VOICEVIEW_UNSUPPORTED_LANGUAGE_STRINGS = Arrays.asList(CustomLocale.HINDI, Locale.JAPAN);
    /**
     * Primary locales for which getLocaleInfo reads the region content description resource
     * instead of the region name and sets isRegionNameAccessibilityUnSupported.
     */
    public static final List<Locale> VOICEVIEW_UNSUPPORTED_REGION_STRINGS = Arrays.asList(Locale.JAPAN);

    /**
     * Only isVoiceWithoutAlexaLocale reads this set; wrapping it unmodifiable keeps callers from
     * changing it.
     */
    public static final Set<Locale> LOCALES_WITH_VOICE_WITHOUT_ALEXA = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(CustomLocale.CHINESE_HONG_KONG, CustomLocale.CHINESE_TAIWAN)));

    /**
     * Primary tag, plus '/' and the secondary code when one exists, e.g. en-US with [es-US] gives
     * "en-US/es-US"; a null or empty secondary list gives just "en-US".
     */
    public static String getLocaleCode(LocaleSetting localeSetting) {
        String languageTag = localeSetting.primaryLocale.toLanguageTag();
        String secondaryLocalesCode = localeSetting.getSecondaryLocalesCode();
        if (localeSetting.getSecondaryLocalesCode() != null) {
            return languageTag + "/" + secondaryLocalesCode;
        }
        return languageTag;
    }

    /**
     * Reverses getLocaleCode into a LocaleSetting: the first tag is the primary locale, the rest the secondary
     * ones (null when there are none), e.g. "en-US/es-US" gives en-US with [es-US]. Null or a code with no tag
     * gives null.
     */
    public static LocaleSetting getLocaleSettingFromCode(String code) {
        ArrayList<Locale> locales = getLocalesFromCode(code);
        if (locales == null || locales.isEmpty()) {
            return null;
        }
        List<Locale> secondaryLocales = locales.size() > 1 ? new ArrayList<>(locales.subList(1, locales.size())) : null;
        return new LocaleSetting(locales.get(0), secondaryLocales);
    }

    /**
     * Reverses getLocaleCode: returns null for null input, skips empty pieces and the literal
     * "null" a concatenated null would leave, e.g. "en-US//null/es-US" gives [en-US, es-US]; an
     * empty string gives an empty list.
     */
    public static ArrayList getLocalesFromCode(String code) {
        if (code == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (String tag : code.split("/")) {
            if (tag != null && !tag.isEmpty() && !tag.equals("null")) {
                arrayList.add(Locale.forLanguageTag(tag));
            }
        }
        return arrayList;
    }

    /**
     * primaryLocale needs an entry in mLocalePageResourceMap, because each lookup result is
     * dereferenced with no null check; metricNameFormat is a format pattern whose result becomes metricName,
     * and a null metricNameFormat leaves that null.
     */
    public static LocaleInfo getLocaleInfo(Context context, AlexaSupportedLocaleInfo alexaSupportedLocaleInfo, LocaleSetting localeSetting, String metricNameFormat) {
        Locale primaryLocale = localeSetting.primaryLocale;
        List<Locale> secondaryLocales = localeSetting.secondaryLocales;
        String singleLocaleTitle = LocalePageTextProvider.getSingleLocaleTitle(context, primaryLocale);
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(singleLocaleTitle);
        // With null secondaries the title is just the primary locale's title; each secondary title
        // follows a '/'.
        if (secondaryLocales != null) {
            for (Locale locale : secondaryLocales) {
                titleBuilder.append("/");
                titleBuilder.append(LocalePageTextProvider.getSingleLocaleTitle(context, locale));
            }
        }
        String title = titleBuilder.toString();

        String string = context.getResources().getString(LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getRegionName().intValue());
        StringBuilder sb = new StringBuilder();
        sb.append(LocalePageTextProvider.getContentDescriptionForLocale(context, localeSetting.primaryLocale));
        // Descriptions are joined with ". " and secondaries are added only for a DLS pair, so an
        // empty list adds nothing.
        if (localeSetting.isDLSPair()) {
            for (Locale locale : secondaryLocales) {
                sb.append(". ");
                sb.append(LocalePageTextProvider.getContentDescriptionForLocale(context, locale));
            }
        }
        String localeTitleContentDescription = sb.toString();
        String menusAndTextHeading = context.getResources().getString(LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getMenusAndTextHeading().intValue());
        String alxHeading = null;
        // A DLS pair uses dlsAlexaVoiceHeader when it is set and non-zero, otherwise
        // alexaVoiceHeading; a single locale always uses alexaVoiceHeading.
        if (localeSetting.isDLSPair()) {
            LocaleItemResource localeItemResource = LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale);
            Resources resources = context.getResources();
            Integer dlsAlexaVoiceHeader = localeItemResource.getDlsAlexaVoiceHeader();
            if (dlsAlexaVoiceHeader == null || dlsAlexaVoiceHeader.intValue() == 0) {
                alxHeading = resources.getString(localeItemResource.getAlexaVoiceHeading().intValue());
            } else {
                alxHeading = resources.getString(dlsAlexaVoiceHeader.intValue());
            }
        } else {
            alxHeading = context.getResources().getString(LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getAlexaVoiceHeading().intValue());
        }

        String alxLanguageText = LocalePageTextProvider.getAlexaVoiceLanguageText(context, localeSetting, alexaSupportedLocaleInfo);
        boolean isRegionNameAccessibilityUnSupported = false;
        String localeRegionContentDescription = string;
        // For these locales the spoken region text comes from regionContentDescription, or from
        // regionName when that id is zero; other locales reuse the visible region name.
        if (VOICEVIEW_UNSUPPORTED_REGION_STRINGS.contains(primaryLocale)) {
            isRegionNameAccessibilityUnSupported = true;
            Resources resources2 = context.getResources();
            // The @NonNull Integer is unboxed here, so zero is the only unset value checked.
            int regionContentDescriptionAccessibilityDescription = LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getRegionContentDescription();
            if (regionContentDescriptionAccessibilityDescription == 0) {
                regionContentDescriptionAccessibilityDescription = LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getRegionName().intValue();
            }
            localeRegionContentDescription = resources2.getString(regionContentDescriptionAccessibilityDescription);
        }

        // All three stay null unless the primary locale is in
        // VOICEVIEW_UNSUPPORTED_LANGUAGE_STRINGS.
        String menusAndTextHeadingAccessibilityDescription = null;
        String localeMenusAndTextAccessibilityDescription = null;
        String alxHeadingAccessibilityDescription = null;

        if (VOICEVIEW_UNSUPPORTED_LANGUAGE_STRINGS.contains(primaryLocale)) {
            Resources resources3 = context.getResources();
            Integer menusAndTextHeadingAccessibilityDescriptionInt = LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getMenusAndTextHeadingAccessibilityDescription();
            // A null or zero id leaves the description null rather than loading a resource.
            if (menusAndTextHeadingAccessibilityDescriptionInt == null || menusAndTextHeadingAccessibilityDescriptionInt.intValue() == 0) {
                menusAndTextHeadingAccessibilityDescription = null;
            } else {
                menusAndTextHeadingAccessibilityDescription = resources3.getString(menusAndTextHeadingAccessibilityDescriptionInt.intValue());
            }

            Resources resources4 = context.getResources();
            Integer alxHeadingAccessibilityDescriptionInt = LocalePageTextProvider.mLocalePageResourceMap.get(primaryLocale).getAlexaVoiceHeadingAccessibilityDescription();
            if (alxHeadingAccessibilityDescriptionInt == null || alxHeadingAccessibilityDescriptionInt.intValue() == 0) {
                alxHeadingAccessibilityDescription = null;
            } else {
                alxHeadingAccessibilityDescription = resources4.getString(alxHeadingAccessibilityDescriptionInt.intValue());
            }

            // Uses only the primary locale's description, even for a DLS pair.
            localeMenusAndTextAccessibilityDescription = LocalePageTextProvider.getContentDescriptionForLocale(context, primaryLocale);
        }

        String alxLanguageAccessibilityDescription = LocalePageTextProvider.getAlexaVoiceLanguageAccessibilityDescription(context, localeSetting, alexaSupportedLocaleInfo);
        // Lowercases the code and turns '-' into '_', e.g. "en-US/es-US" becomes "en_us/es_us",
        // then passes it to metricNameFormat as the single format argument.
        String localeRegionNameAccessibilityDescription = metricNameFormat != null ? String.format(metricNameFormat, getLocaleCode(localeSetting).replace("-", "_").toLowerCase()) : null;

        // The formatted code from metricNameFormat is stored as metricName.
        return LocaleInfo.builder().localeSetting(localeSetting).title(title).regionName(string).menusAndTextHeading(menusAndTextHeading).menusAndTextLanguage(singleLocaleTitle).alexaVoiceHeading(alxHeading).alexaVoiceLanguage(alxLanguageText).metricName(localeRegionNameAccessibilityDescription).titleContentDescription(localeTitleContentDescription).regionContentDescription(localeRegionContentDescription).menusAndTextHeadingAccessibilityDescription(menusAndTextHeadingAccessibilityDescription).menusAndTextLanguageAccessibilityDescription(localeMenusAndTextAccessibilityDescription).alexaVoiceHeadingAccessibilityDescription(alxHeadingAccessibilityDescription).alexaVoiceLanguageAccessibilityDescription(alxLanguageAccessibilityDescription).isRegionNameAccessibilityUnSupported(isRegionNameAccessibilityUnSupported).build();
    }

    /**
     * Reads a boolean flag from the named package's application metadata; 128 is
     * PackageManager.GET_META_DATA, which fills metaData. Any failure, such as a missing package
     * or null metaData, is caught and gives false.
     */
    public static boolean enabledNewLanguagesInOOBE(Context context) {
        boolean booleanFromApplicationMetaData;
        try {
            booleanFromApplicationMetaData = context.getPackageManager().getApplicationInfo("com.amazon.tv.oobe", 128).metaData.getBoolean("com.amazon.tv.oobe.languages.svplnl.enabled", false);
        } catch (Exception e) {
            Log.e("LocaleUtils", e + " when fetching metadata for new languages enabled status." + "Using default value as FALSE.");
            booleanFromApplicationMetaData = false;
        }
        return booleanFromApplicationMetaData;
    }

    /**
     * True only when the locale is in LOCALES_WITH_VOICE_WITHOUT_ALEXA and also in
     * alexaSupportedLocaleInfo.mAlexaLocales; a null info object gives false.
     */
    public static boolean isVoiceWithoutAlexaLocale(Locale locale, AlexaSupportedLocaleInfo alexaSupportedLocaleInfo) {
        if (!LOCALES_WITH_VOICE_WITHOUT_ALEXA.contains(locale)) {
            return false;
        }
        if (alexaSupportedLocaleInfo == null) {
            return false;
        }
        return Collections.unmodifiableSet(alexaSupportedLocaleInfo.mAlexaLocales).contains(locale);
    }

    /**
     * Each element must be a List of tag strings: the first is the primary locale and the rest are
     * secondaries, so equal pairs collapse into one entry. Processing stops at the first list with
     * fewer than two tags, e.g. [[en-US, es-US], [fr-CA], [de-DE, en-GB]] yields only the
     * en-US/es-US setting.
     */
    public static HashSet processDLSPairs(List pairs) {
        HashSet localeSettings = new HashSet();
        Iterator it = pairs.iterator();
        while (it.hasNext()) {
            List pair = (List) it.next();
            if (pair.size() <= 1) {
                return localeSettings;
            }
            Locale primaryLocale = Locale.forLanguageTag((String) pair.get(0));
            ArrayList secondaryLocales = new ArrayList();
            for (int i = 1; i < pair.size(); i++) {
                Locale secondaryLocale = Locale.forLanguageTag((String) pair.get(i));
                secondaryLocales.add(secondaryLocale);
            }
            LocaleSetting localeSetting = LocaleSetting.builder().primaryLocale(primaryLocale).secondaryLocales(secondaryLocales).build();
            localeSettings.add(localeSetting);
        }
        return localeSettings;
    }
}
