/*
 * Supplies the string resource ids and resolved text for a locale picker, built around a static
 * table that maps each supported Locale to a LocaleItemResource. Each entry holds ids for the
 * language title, region name, section headings, content descriptions and the separator placed
 * between paired locales. The table is filled once in the static initializer, and the title,
 * content-description and Alexa-voice methods all read only from it, so every locale they receive
 * must be a key there. addLocaleToResourceMap and createLocale instead build entries from
 * resources found by name at run time and write them into collections the caller supplies.
 * appendSecondaryLocales joins a primary locale's text with a LocaleSetting's secondary locales.
 */
package com.amazon.tv.sysappsutilslib.locale;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Has no per-instance state, because every field and method is static, and it is final so it
 * cannot be subclassed.
 */
public final class LocalePageTextProvider {
    /**
     * Log tag used only by the error log in getResourceString.
     */
    private static final String TAG = "LocalePageTextProvider";

    /**
     * Set once, at the end of the static initializer below, to a read-only view of the complete
     * table. Entries that addLocaleToResourceMap builds go into the caller's map and never appear
     * here. A Locale that is not a key makes get return null, and the getters below call methods
     * on that result without a check, so such a lookup throws NullPointerException.
     */
    public static Map<Locale, LocaleItemResource> mLocalePageResourceMap;

    // String resources are looked up by name as "<prefix>_<type>".
    public static void addLocaleToResourceMap(
            @NonNull final Context context,

            @NonNull final String resourcePrefix,

            @NonNull final ArrayList<Locale> supportedLocalesList,

            @NonNull final HashMap<Locale, LocaleItemResource> localeItemMap) {

        // createLocale runs first so the list and the map receive the same Locale object as their
        // key. When the prefix has no locale_code or country_code resource, the Locale constructor
        // throws NullPointerException here, before either collection is changed.
        final Locale currentLocale = createLocale(context, resourcePrefix);
        // Appended even if an equal Locale is already present. Calling this twice with one prefix
        // therefore leaves two equal items in the list, while the map keeps a single entry whose
        // value is the later one.
        supportedLocalesList.add(currentLocale);

        // The underscore is added once here, and each lookup below appends a fixed suffix. For
        // example, prefix "foo" looks up "foo_language_title", "foo_region_name" and
        // "foo_region_content_description".
        final String prefix = resourcePrefix + "_";
        // getResourceId returns 0 rather than throwing when no string resource has the name, so
        // any of these eleven ids can be 0 and is stored as is. Passing a 0 id to
        // Resources.getString later throws Resources.NotFoundException.
        final int languageTitleId = getResourceId(context, prefix + "language_title");
        final int regionNameTitleId = getResourceId(context, prefix + "region_name");
        final int menusAndTextHeadingId =
                getResourceId(context, prefix + "menus_and_text_heading");
        final int alexaVoiceHeadingId =
                getResourceId(context, prefix + "alexa_voice_heading");
        // dls_alexa_voice_header is looked up only on this path: none of the entries in the static
        // table below set a dlsAlexaVoiceHeader id.
        final int dlsAlexaVoiceHeaderId =
                getResourceId(context, prefix + "dls_alexa_voice_header");
        final int localePairSeparatorId =
                getResourceId(context, prefix + "locale_pair_separator");
        // The "CD" ids are content-description strings, each looked up under its own name. In the
        // static table, by contrast, most locales reuse the visible title and region ids as their
        // descriptions.
        final int languageTitleCDId =
                getResourceId(context, prefix + "language_content_description");
        final int regionNameTitleCDId =
                getResourceId(context, prefix + "region_content_description");
        final int menusAndTextHeadingCDId =
                getResourceId(context, prefix + "menus_and_text_heading_content_description");
        final int alexaVoiceHeadingCDId =
                getResourceId(context, prefix + "alexa_voice_heading_content_description");
        final int localePairSeparatorCDId =
                getResourceId(context, prefix + "locale_pair_separator_content_description");
        // The language and region description ids go to titleContentDescription and
        // regionContentDescription. The two heading description ids go to the
        // AccessibilityDescription setters, and the separator description id goes to
        // localePairSeparatorAccessibilityDescription.
        final LocaleItemResource currentItemResource =
                LocaleItemResource.builder()
                        .title(languageTitleId)
                        .regionName(regionNameTitleId)
                        .titleContentDescription(languageTitleCDId)
                        .regionContentDescription(regionNameTitleCDId)
                        .menusAndTextHeading(menusAndTextHeadingId)
                        .alexaVoiceHeading(alexaVoiceHeadingId)
                        .dlsAlexaVoiceHeader(dlsAlexaVoiceHeaderId)
                        .menusAndTextHeadingAccessibilityDescription(menusAndTextHeadingCDId)
                        .alexaVoiceHeadingAccessibilityDescription(alexaVoiceHeadingCDId)
                        .localePairSeparator(localePairSeparatorId)
                        .localePairSeparatorAccessibilityDescription(localePairSeparatorCDId)
                        .build();
        // Writes into the caller's HashMap, not mLocalePageResourceMap. A key that is already
        // present has its value replaced.
        localeItemMap.put(currentLocale, currentItemResource);
    }

    /**
     * Builds a Locale from string resources named "<prefix>_locale_code", "<prefix>_country_code"
     * and, if present, "<prefix>_script_code". Each missing resource produces an error log and a
     * null from getResourceString.
     */
    @NonNull
    public static Locale createLocale(@NonNull final Context context, @NonNull final String prefix) {

        // Only joins the prefix and one underscore, the same naming that addLocaleToResourceMap
        // uses for its own lookups.
        final String localeName =
                prefix
                        + "_";
        // locale_code and country_code must both resolve. A null from either one reaches the
        // Locale constructor, which throws NullPointerException for a null argument.
        final String localeCode = getResourceString(context, localeName + "locale_code");
        final String countryCode = getResourceString(context, localeName + "country_code");
        final String scriptCode = getResourceString(context, localeName + "script_code");
        final Locale createdLocale;
        // script_code is optional, and its absence is the only case that selects the two-argument
        // constructor. Example: locale_code and country_code exist but no script_code resource
        // does, so the lookup logs an error and returns null, and the result is new
        // Locale(localeCode, countryCode).
        if (scriptCode == null) {
            createdLocale = new Locale(localeCode, countryCode);
        } else {
            // java.util.Locale takes its third constructor argument as the variant, so the
            // script_code text becomes this Locale's variant. That variant takes part in equals
            // and hashCode when the Locale is used as a map key.
            createdLocale = new Locale(localeCode, countryCode, scriptCode);
        }
        return createdLocale;
    }

    /**
     * Resolves a string resource by name within the context's own package and returns null instead
     * of throwing when it is missing. Only Resources.NotFoundException is caught; any other
     * exception reaches the caller.
     */
    @Nullable
    public static String getResourceString(
            @NonNull final Context context,
            @NonNull final String resourceName) {
        // Starts as null so the failure path falls through to the single return below.
        String resourceString = null;
        try {
            final int resourceId = getResourceId(context, resourceName);
            // For an unknown name the id above is 0, and getString(0) throws the NotFoundException
            // caught below. A missing resource is therefore reported by that exception and never
            // by the id lookup itself.
            resourceString = context.getResources()
                    .getString(resourceId);
        } catch (Resources.NotFoundException e) {
            // Logging and continuing lets callers such as createLocale treat a resource as
            // optional. The null return is the only failure signal a caller receives.
            Log.e(TAG, "Resource " + resourceName + " does not exist: " + e);
        }
        return resourceString;
    }

    /**
     * Searches only resources of type "string" in the package named by context.getPackageName().
     * Resources.getIdentifier returns 0 when nothing matches, so a missing name shows up later,
     * either as a stored 0 id or as the NotFoundException caught in getResourceString.
     */
    public static int getResourceId(
            @NonNull final Context context,
            @NonNull final String resourceName) {
        return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
    }

    /**
     * Returns the visible language title for a locale, taken from the static table. The locale
     * must be a key of mLocalePageResourceMap, and its entry must hold a non-null title id because
     * it is unboxed with intValue(). Otherwise the chained calls throw NullPointerException.
     */
    public static String getSingleLocaleTitle(@NonNull Context context, @NonNull Locale locale) {
        return context.getResources().getString(
                mLocalePageResourceMap.get(locale).getTitle().intValue());
    }

    /**
     * Same lookup as getSingleLocaleTitle but for the spoken description. Only the Hindi and Japan
     * entries point at separate description resources; every other entry reuses its title id, so
     * for those locales this returns the same text as the title.
     */
    public static String getContentDescriptionForLocale(@NonNull final Context context, @NonNull final Locale locale) {
        return context.getResources().getString(mLocalePageResourceMap.get(locale).getTitleContentDescription().intValue());
    }

    /**
     * Appends each of the setting's secondary locales to localeTitle in iteration order, using
     * titles, or content descriptions when isContentDescription is true. A separator goes before a
     * locale only when the builder already holds text, so on an empty builder the first secondary
     * locale starts the string. With no secondary locales the builder is left unchanged.
     */
    public static void appendSecondaryLocales(@NonNull StringBuilder localeTitle, @NonNull final Context context, @NonNull final LocaleSetting localeItem, boolean isContentDescription) {
        // Read once. Every separator comes from this primary locale's entry, not from the
        // secondary locale being appended, so the primary must be a key of the static table
        // whenever a separator is needed.
        Locale primaryLocale = localeItem.primaryLocale;
        for (Locale secondaryLocale : localeItem.secondaryLocales) {
            // Checked on every pass, not only the first: after the first append the builder is
            // non-empty, so each later locale gets a separator. Example: builder "A", secondaries
            // B and C and separator "/" give "A / B / C".
            if (localeTitle.length() > 0) {
                // Uses the accessibility separator for spoken text and the visible separator
                // otherwise. When the primary locale is not a key of the table, the getter call
                // throws NullPointerException.
                final Integer separatorId = isContentDescription
                        ? mLocalePageResourceMap.get(primaryLocale).getLocalePairSeparatorAccessibilityDescription()
                        : mLocalePageResourceMap.get(primaryLocale).getLocalePairSeparator();
                // A null or 0 id becomes an empty string without calling getString, which would
                // throw Resources.NotFoundException for id 0.
                String localePairSeparator = separatorId != null && separatorId.intValue() != 0
                        ? context.getResources().getString(separatorId.intValue())
                        : "";
                // Padding sets the separator apart from both neighbours without doubling spaces
                // the resource already has. Example: "/" and " /" both become " / ". An empty
                // separator becomes a single space, because once the leading space is added the
                // trailing check already passes.
                if (!localePairSeparator.startsWith(" ")){
                    localePairSeparator = " " + localePairSeparator;
                }
                if (!localePairSeparator.endsWith(" ")) {
                    localePairSeparator += " ";
                }
                localeTitle.append(localePairSeparator);
            }
            // Delegates to the single-locale helpers, so each secondary locale must also be a key
            // of the static table.
            localeTitle.append(
                    isContentDescription
                            ? LocalePageTextProvider.getContentDescriptionForLocale(context, secondaryLocale)
                            : LocalePageTextProvider.getSingleLocaleTitle(context, secondaryLocale));
        }
    }

    /**
     * Builds the visible label for the Alexa voice language of a device language setting. A DLS
     * pair whose primary locale has no Alexa voice lists only its secondary locales. Any other DLS
     * pair lists the mapped Alexa locale's title followed by its secondary locales. A non-DLS
     * setting shows only the mapped title.
     */
    public static String getAlexaVoiceLanguageText(@NonNull final Context context, @NonNull LocaleSetting deviceLanguagePairForAlexaLocale, @Nullable AlexaSupportedLocaleInfo alexaSupportedLocaleInfo) {
        StringBuilder alexaLanguage = new StringBuilder();
        Locale primaryLocale = deviceLanguagePairForAlexaLocale.primaryLocale;
        // A null AlexaSupportedLocaleInfo falls back to the static AlexaLocaleInfoProvider
        // mapping; otherwise the instance's own mapping is used. The mapped locale is computed
        // even when the first branch below runs, which never reads it, and it must be a key of the
        // static table for the other two branches.
        Locale primaryLocaleAlexaLanguage = alexaSupportedLocaleInfo == null
                ? AlexaLocaleInfoProvider.getMappedAlexaLocale(primaryLocale)
                : alexaSupportedLocaleInfo.getMappedAlexaLocale(primaryLocale);
        // Both of the first two branches require isDLSPair(), and && skips
        // isVoiceWithoutAlexaLocale for a non-DLS setting, so such a setting always reaches the
        // last branch. In this branch the builder starts empty, so the first secondary locale
        // appears with no separator before it.
        if (deviceLanguagePairForAlexaLocale.isDLSPair() && LocaleUtils.isVoiceWithoutAlexaLocale(primaryLocale, alexaSupportedLocaleInfo)) {
            appendSecondaryLocales(alexaLanguage, context, deviceLanguagePairForAlexaLocale, false);
        } else if (deviceLanguagePairForAlexaLocale.isDLSPair()) {
            // The title is the mapped Alexa locale's, but appendSecondaryLocales takes the
            // separator from the setting's unmapped primary locale, so both must be keys of the
            // table. Example: mapped title "A", one secondary "B" and separator "/" give "A / B".
            alexaLanguage.append(getSingleLocaleTitle(context, primaryLocaleAlexaLanguage));
            appendSecondaryLocales(alexaLanguage, context, deviceLanguagePairForAlexaLocale, false);
        } else {
            // A non-DLS setting shows only the mapped Alexa locale, and any secondary locales it
            // holds are left out.
            alexaLanguage.append(getSingleLocaleTitle(context, primaryLocaleAlexaLanguage));
        }
        // Can be empty: a DLS pair whose primary locale has no Alexa voice and which has no
        // secondary locales produces "".
        return alexaLanguage.toString();
    }

    /**
     * Matches getAlexaVoiceLanguageText branch for branch, with content descriptions in place of
     * titles and the accessibility separator in place of the visible one. As a result the spoken
     * text and the visible label list the same locales in the same order, and a change to one
     * method's branches needs the same change in the other to keep that match.
     */
    public static String getAlexaVoiceLanguageAccessibilityDescription(@NonNull final Context context, @NonNull LocaleSetting deviceLanguagePairForAlexaLocale, @Nullable AlexaSupportedLocaleInfo alexaSupportedLocaleInfo) {
        Locale primaryLocale = deviceLanguagePairForAlexaLocale.primaryLocale;
        // Same null fallback as in the visible-text method. Here the mapping runs before the
        // builder is created, and neither step depends on the other.
        Locale primaryLocaleAlexaLanguage = alexaSupportedLocaleInfo == null
                ? AlexaLocaleInfoProvider.getMappedAlexaLocale(primaryLocale)
                : alexaSupportedLocaleInfo.getMappedAlexaLocale(primaryLocale);
        StringBuilder alexaLanguage = new StringBuilder();
        // Spoken counterpart of the voice-without-Alexa case: only the secondary locales'
        // descriptions, with no separator before the first one.
        if (deviceLanguagePairForAlexaLocale.isDLSPair() && LocaleUtils.isVoiceWithoutAlexaLocale(primaryLocale, alexaSupportedLocaleInfo)) {
            appendSecondaryLocales(alexaLanguage, context, deviceLanguagePairForAlexaLocale, true);
        } else if (deviceLanguagePairForAlexaLocale.isDLSPair()) {
            // The mapped locale's content description comes first. Its entry must exist and hold a
            // non-null titleContentDescription id, or the call throws NullPointerException.
            alexaLanguage.append(getContentDescriptionForLocale(context, primaryLocaleAlexaLanguage));
            appendSecondaryLocales(alexaLanguage, context, deviceLanguagePairForAlexaLocale, true);
        } else {
            // Non-DLS settings describe only the mapped Alexa locale.
            alexaLanguage.append(getContentDescriptionForLocale(context, primaryLocaleAlexaLanguage));
        }
        return alexaLanguage.toString();
    }

    static {
        // Entries are collected in a mutable local map, and the field is assigned only after the
        // last put. mLocalePageResourceMap therefore stays null until the end of this block and
        // then refers to the complete table. Keys compare with Locale.equals, so if two of the
        // constants below are equal, the later put replaces the earlier entry.
        final HashMap<Locale, LocaleItemResource> localeResourceMap = new HashMap<>();

        // Locale.US is language "en", country "US". Its entry sets the eight fields most entries
        // share: the title and region ids double as their own content descriptions, the two
        // heading accessibility descriptions and dlsAlexaVoiceHeader are left unset, and one
        // separator id fills both separator slots.
        Locale locale = Locale.US;
        LocaleItemResource itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_us)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_us)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Spanish entries reuse the shared "es" title, heading and separator ids. Entries for the
        // same language differ only in their region-name ids.
        locale = CustomLocale.SPANISH_US;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_es)
                .regionName(R.string.region_name_es_us)
                .titleContentDescription(R.string.language_description_es)
                .regionContentDescription(R.string.region_name_es_us)
                .menusAndTextHeading(R.string.menus_and_text_es)
                .alexaVoiceHeading(R.string.alexa_voice_heading_es)
                .localePairSeparator(R.string.locale_pair_separator_es)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_es)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Locale.UK, Locale.CANADA and the custom English constants all reuse the "en" title,
        // heading and separator ids. Adding another English region means copying one of these
        // entries and changing its two region ids.
        locale = Locale.UK;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_gb)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_gb)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ENGLISH_AUSTRALIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_au)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_au)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Locale.CANADA is English with country "CA", while Locale.CANADA_FRENCH further down is
        // French with the same country. The two are different keys and receive the "en" and "fr"
        // ids respectively.
        locale = Locale.CANADA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_ca)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_ca)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ENGLISH_INDIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_in)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_in)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        // One of only two entries, with Japan, that set the menus-and-text and Alexa-voice heading
        // accessibility descriptions. It is the only entry whose separator description id differs
        // from its visible separator id, and its title description also uses its own resource.
        locale = CustomLocale.HINDI;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_hi)
                .regionName(R.string.region_name_hi_in)
                .titleContentDescription(R.string.language_content_description_hi)
                .regionContentDescription(R.string.region_name_hi_in)
                .menusAndTextHeading(R.string.menus_and_text_hi)
                .alexaVoiceHeading(R.string.alexa_voice_heading_hi)
                .menusAndTextHeadingAccessibilityDescription(R.string.menus_and_text_heading_content_description_hi)
                .alexaVoiceHeadingAccessibilityDescription(R.string.alexa_voice_heading_content_description_hi)
                .localePairSeparator(R.string.locale_pair_separator_hi)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_content_description_hi)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = Locale.GERMANY;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_de)
                .regionName(R.string.region_name_de_de)
                .titleContentDescription(R.string.language_description_de)
                .regionContentDescription(R.string.region_name_de_de)
                .menusAndTextHeading(R.string.menus_and_text_de)
                .alexaVoiceHeading(R.string.alexa_voice_heading_de)
                .localePairSeparator(R.string.locale_pair_separator_de)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_de)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.GERMAN_AUSTRIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_de)
                .regionName(R.string.region_name_de_at)
                .titleContentDescription(R.string.language_description_de)
                .regionContentDescription(R.string.region_name_de_at)
                .menusAndTextHeading(R.string.menus_and_text_de)
                .alexaVoiceHeading(R.string.alexa_voice_heading_de)
                .localePairSeparator(R.string.locale_pair_separator_de)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_de)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.SPANISH;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_es)
                .regionName(R.string.region_name_es_es)
                .titleContentDescription(R.string.language_description_es)
                .regionContentDescription(R.string.region_name_es_es)
                .menusAndTextHeading(R.string.menus_and_text_es)
                .alexaVoiceHeading(R.string.alexa_voice_heading_es)
                .localePairSeparator(R.string.locale_pair_separator_es)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_es)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.SPANISH_MEXICO;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_es)
                .regionName(R.string.region_name_es_mx)
                .titleContentDescription(R.string.language_description_es)
                .regionContentDescription(R.string.region_name_es_mx)
                .menusAndTextHeading(R.string.menus_and_text_es)
                .alexaVoiceHeading(R.string.alexa_voice_heading_es)
                .localePairSeparator(R.string.locale_pair_separator_es)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_es)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = Locale.FRANCE;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_fr)
                .regionName(R.string.region_name_fr_fr)
                .titleContentDescription(R.string.language_description_fr)
                .regionContentDescription(R.string.region_name_fr_fr)
                .menusAndTextHeading(R.string.menus_and_text_fr)
                .alexaVoiceHeading(R.string.alexa_voice_heading_fr)
                .localePairSeparator(R.string.locale_pair_separator_fr)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_fr)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = Locale.CANADA_FRENCH;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_fr)
                .regionName(R.string.region_name_fr_ca)
                .titleContentDescription(R.string.language_description_fr)
                .regionContentDescription(R.string.region_name_fr_ca)
                .menusAndTextHeading(R.string.menus_and_text_fr)
                .alexaVoiceHeading(R.string.alexa_voice_heading_fr)
                .localePairSeparator(R.string.locale_pair_separator_fr)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_fr)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = Locale.ITALY;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_it)
                .regionName(R.string.region_name_it_it)
                .titleContentDescription(R.string.language_description_it)
                .regionContentDescription(R.string.region_name_it_it)
                .menusAndTextHeading(R.string.menus_and_text_it)
                .alexaVoiceHeading(R.string.alexa_voice_heading_it)
                .localePairSeparator(R.string.locale_pair_separator_it)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_it)
                .build();
        localeResourceMap.put(locale, itemResource);

        // The title and region content descriptions point at dedicated resources, and both heading
        // accessibility descriptions are set. The two separator slots still share one id, as in
        // most entries.
        locale = Locale.JAPAN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_ja)
                .regionName(R.string.region_name_ja_jp)
                .titleContentDescription(R.string.language_content_description_ja)
                .regionContentDescription(R.string.region_content_description_ja_jp)
                .menusAndTextHeading(R.string.menus_and_text_ja)
                .alexaVoiceHeading(R.string.alexa_voice_heading_ja)
                .menusAndTextHeadingAccessibilityDescription(R.string.menus_and_text_heading_content_description_ja)
                .alexaVoiceHeadingAccessibilityDescription(R.string.alexa_voice_heading_content_description_ja)
                .localePairSeparator(R.string.locale_pair_separator_ja)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_ja)
                .build();
        localeResourceMap.put(locale, itemResource);

        // CustomLocale.PORTUGUESE and CustomLocale.BRAZIL (further below) receive identical ids,
        // including region_name_pt_br, so either key resolves to the same strings.
        locale = CustomLocale.PORTUGUESE;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_pt)
                .regionName(R.string.region_name_pt_br)
                .titleContentDescription(R.string.language_description_pt)
                .regionContentDescription(R.string.region_name_pt_br)
                .menusAndTextHeading(R.string.menus_and_text_pt)
                .alexaVoiceHeading(R.string.alexa_voice_heading_pt)
                .localePairSeparator(R.string.locale_pair_separator_pt)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_pt)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.SWEDEN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_sv)
                .regionName(R.string.region_name_sv_se)
                .titleContentDescription(R.string.language_description_sv)
                .regionContentDescription(R.string.region_name_sv_se)
                .menusAndTextHeading(R.string.menus_and_text_sv)
                .alexaVoiceHeading(R.string.alexa_voice_heading_sv)
                .localePairSeparator(R.string.locale_pair_separator_sv)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_sv)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.POLISH;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_pl)
                .regionName(R.string.region_name_pl_pl)
                .titleContentDescription(R.string.language_description_pl)
                .regionContentDescription(R.string.region_name_pl_pl)
                .menusAndTextHeading(R.string.menus_and_text_pl)
                .alexaVoiceHeading(R.string.alexa_voice_heading_pl)
                .localePairSeparator(R.string.locale_pair_separator_pl)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_pl)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.DUTCH;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_nl)
                .regionName(R.string.region_name_nl_nl)
                .titleContentDescription(R.string.language_description_nl)
                .regionContentDescription(R.string.region_name_nl_nl)
                .menusAndTextHeading(R.string.menus_and_text_nl)
                .alexaVoiceHeading(R.string.alexa_voice_heading_nl)
                .localePairSeparator(R.string.locale_pair_separator_nl)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_nl)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Shares the "pt" title, heading and separator ids with the other Portuguese entries but
        // is the only one with pt_pt region ids.
        locale = CustomLocale.PORTUGUESE_PORTUGAL;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_pt)
                .regionName(R.string.region_name_pt_pt)
                .titleContentDescription(R.string.language_description_pt)
                .regionContentDescription(R.string.region_name_pt_pt)
                .menusAndTextHeading(R.string.menus_and_text_pt)
                .alexaVoiceHeading(R.string.alexa_voice_heading_pt)
                .localePairSeparator(R.string.locale_pair_separator_pt)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_pt)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Calls the same eight setters as the common entries, in a different order, each with a
        // cs_xc id. Its description slots repeat the visible title and region ids.
        locale = CustomLocale.PSEUDO;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_cs_xc)
                .regionName(R.string.region_name_cs_xc)
                .titleContentDescription(R.string.language_description_cs_xc)
                .menusAndTextHeading(R.string.menus_and_text_cs_xc)
                .alexaVoiceHeading(R.string.alexa_voice_heading_cs_xc)
                .regionContentDescription(R.string.region_name_cs_xc)
                .localePairSeparator(R.string.locale_pair_separator_cs_xc)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_cs_xc)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.DANISH;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_da)
                .regionName(R.string.region_name_da_dk)
                .titleContentDescription(R.string.language_description_da)
                .regionContentDescription(R.string.region_name_da_dk)
                .menusAndTextHeading(R.string.menus_and_text_da)
                .alexaVoiceHeading(R.string.alexa_voice_heading_da)
                .localePairSeparator(R.string.locale_pair_separator_da)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_da)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.FINNISH_FINLAND;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_fi)
                .regionName(R.string.region_name_fi_fi)
                .titleContentDescription(R.string.language_description_fi)
                .regionContentDescription(R.string.region_name_fi_fi)
                .menusAndTextHeading(R.string.menus_and_text_fi)
                .alexaVoiceHeading(R.string.alexa_voice_heading_fi)
                .localePairSeparator(R.string.locale_pair_separator_fi)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_fi)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.NORWEGIAN_NORWAY;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_nb)
                .regionName(R.string.region_name_nb_no)
                .titleContentDescription(R.string.language_description_nb)
                .regionContentDescription(R.string.region_name_nb_no)
                .menusAndTextHeading(R.string.menus_and_text_nb)
                .alexaVoiceHeading(R.string.alexa_voice_heading_nb)
                .localePairSeparator(R.string.locale_pair_separator_nb)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_nb)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.KOREAN_SOUTH_KOREA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_ko)
                .regionName(R.string.region_name_ko_kr)
                .titleContentDescription(R.string.language_description_ko)
                .regionContentDescription(R.string.region_name_ko_kr)
                .menusAndTextHeading(R.string.menus_and_text_ko)
                .alexaVoiceHeading(R.string.alexa_voice_heading_ko)
                .localePairSeparator(R.string.locale_pair_separator_ko)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_ko)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.TURKEY;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_tr)
                .regionName(R.string.region_name_tr_tr)
                .titleContentDescription(R.string.language_description_tr)
                .regionContentDescription(R.string.region_name_tr_tr)
                .menusAndTextHeading(R.string.menus_and_text_tr)
                .alexaVoiceHeading(R.string.alexa_voice_heading_tr)
                .localePairSeparator(R.string.locale_pair_separator_tr)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_tr)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.LATVIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_lv)
                .regionName(R.string.region_name_lv_lv)
                .titleContentDescription(R.string.language_description_lv)
                .regionContentDescription(R.string.region_name_lv_lv)
                .menusAndTextHeading(R.string.menus_and_text_lv)
                .alexaVoiceHeading(R.string.alexa_voice_heading_lv)
                .localePairSeparator(R.string.locale_pair_separator_lv)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_lv)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.LITHUANIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_lt)
                .regionName(R.string.region_name_lt_lt)
                .titleContentDescription(R.string.language_description_lt)
                .regionContentDescription(R.string.region_name_lt_lt)
                .menusAndTextHeading(R.string.menus_and_text_lt)
                .alexaVoiceHeading(R.string.alexa_voice_heading_lt)
                .localePairSeparator(R.string.locale_pair_separator_lt)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_lt)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ESTONIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_et)
                .regionName(R.string.region_name_et_ee)
                .titleContentDescription(R.string.language_description_et)
                .regionContentDescription(R.string.region_name_et_ee)
                .menusAndTextHeading(R.string.menus_and_text_et)
                .alexaVoiceHeading(R.string.alexa_voice_heading_et)
                .localePairSeparator(R.string.locale_pair_separator_et)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_et)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.GREECE;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_el)
                .regionName(R.string.region_name_el_gr)
                .titleContentDescription(R.string.language_description_el)
                .regionContentDescription(R.string.region_name_el_gr)
                .menusAndTextHeading(R.string.menus_and_text_el)
                .alexaVoiceHeading(R.string.alexa_voice_heading_el)
                .localePairSeparator(R.string.locale_pair_separator_el)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_el)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.CZECH;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_cs)
                .regionName(R.string.region_name_cs_cz)
                .titleContentDescription(R.string.language_description_cs)
                .regionContentDescription(R.string.region_name_cs_cz)
                .menusAndTextHeading(R.string.menus_and_text_cs)
                .alexaVoiceHeading(R.string.alexa_voice_heading_cs)
                .localePairSeparator(R.string.locale_pair_separator_cs)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_cs)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.SLOVAKIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_sk)
                .regionName(R.string.region_name_sk_sk)
                .titleContentDescription(R.string.language_description_sk)
                .regionContentDescription(R.string.region_name_sk_sk)
                .menusAndTextHeading(R.string.menus_and_text_sk)
                .alexaVoiceHeading(R.string.alexa_voice_heading_sk)
                .localePairSeparator(R.string.locale_pair_separator_sk)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_sk)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.HUNGARY;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_hu)
                .regionName(R.string.region_name_hu_hu)
                .titleContentDescription(R.string.language_description_hu)
                .regionContentDescription(R.string.region_name_hu_hu)
                .menusAndTextHeading(R.string.menus_and_text_hu)
                .alexaVoiceHeading(R.string.alexa_voice_heading_hu)
                .localePairSeparator(R.string.locale_pair_separator_hu)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_hu)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ICELAND;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_is)
                .regionName(R.string.region_name_is_is)
                .titleContentDescription(R.string.language_description_is)
                .regionContentDescription(R.string.region_name_is_is)
                .menusAndTextHeading(R.string.menus_and_text_is)
                .alexaVoiceHeading(R.string.alexa_voice_heading_is)
                .localePairSeparator(R.string.locale_pair_separator_is)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_is)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.BULGARIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_bg)
                .regionName(R.string.region_name_bg_bg)
                .titleContentDescription(R.string.language_description_bg)
                .regionContentDescription(R.string.region_name_bg_bg)
                .menusAndTextHeading(R.string.menus_and_text_bg)
                .alexaVoiceHeading(R.string.alexa_voice_heading_bg)
                .localePairSeparator(R.string.locale_pair_separator_bg)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_bg)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ROMANIAN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_ro)
                .regionName(R.string.region_name_ro_ro)
                .titleContentDescription(R.string.language_description_ro)
                .regionContentDescription(R.string.region_name_ro_ro)
                .menusAndTextHeading(R.string.menus_and_text_ro)
                .alexaVoiceHeading(R.string.alexa_voice_heading_ro)
                .localePairSeparator(R.string.locale_pair_separator_ro)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_ro)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.SERBIAN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_sr)
                .regionName(R.string.region_name_sr_rs)
                .titleContentDescription(R.string.language_description_sr)
                .regionContentDescription(R.string.region_name_sr_rs)
                .menusAndTextHeading(R.string.menus_and_text_sr)
                .alexaVoiceHeading(R.string.alexa_voice_heading_sr)
                .localePairSeparator(R.string.locale_pair_separator_sr)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_sr)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Reuses every Serbian "sr" id except the region name and region description, which use
        // sr_me.
        locale = CustomLocale.MONTENEGRO;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_sr)
                .regionName(R.string.region_name_sr_me)
                .titleContentDescription(R.string.language_description_sr)
                .regionContentDescription(R.string.region_name_sr_me)
                .menusAndTextHeading(R.string.menus_and_text_sr)
                .alexaVoiceHeading(R.string.alexa_voice_heading_sr)
                .localePairSeparator(R.string.locale_pair_separator_sr)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_sr)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.CROATIAN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_hr)
                .regionName(R.string.region_name_hr_hr)
                .titleContentDescription(R.string.language_description_hr)
                .regionContentDescription(R.string.region_name_hr_hr)
                .menusAndTextHeading(R.string.menus_and_text_hr)
                .alexaVoiceHeading(R.string.alexa_voice_heading_hr)
                .localePairSeparator(R.string.locale_pair_separator_hr)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_hr)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.SLOVENE;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_sl)
                .regionName(R.string.region_name_sl_si)
                .titleContentDescription(R.string.language_description_sl)
                .regionContentDescription(R.string.region_name_sl_si)
                .menusAndTextHeading(R.string.menus_and_text_sl)
                .alexaVoiceHeading(R.string.alexa_voice_heading_sl)
                .localePairSeparator(R.string.locale_pair_separator_sl)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_sl)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.CATALAN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_ca)
                .regionName(R.string.region_name_ca_ad)
                .titleContentDescription(R.string.language_description_ca)
                .regionContentDescription(R.string.region_name_ca_ad)
                .menusAndTextHeading(R.string.menus_and_text_ca)
                .alexaVoiceHeading(R.string.alexa_voice_heading_ca)
                .localePairSeparator(R.string.locale_pair_separator_ca)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_ca)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ENGLISH_NEW_ZEALAND;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_nz)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_nz)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.BRAZIL;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_pt)
                .regionName(R.string.region_name_pt_br)
                .titleContentDescription(R.string.language_description_pt)
                .regionContentDescription(R.string.region_name_pt_br)
                .menusAndTextHeading(R.string.menus_and_text_pt)
                .alexaVoiceHeading(R.string.alexa_voice_heading_pt)
                .localePairSeparator(R.string.locale_pair_separator_pt)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_pt)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Both Chinese entries keep their own zh_hk or zh_tw titles, region names and menus
        // headings. They share the plain "zh" Alexa voice heading and separator ids.
        locale = CustomLocale.CHINESE_HONG_KONG;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_zh_hk)
                .regionName(R.string.region_name_zh_hk)
                .titleContentDescription(R.string.language_description_zh_hk)
                .regionContentDescription(R.string.region_name_zh_hk)
                .menusAndTextHeading(R.string.menus_and_text_zh_hk)
                .alexaVoiceHeading(R.string.alexa_voice_heading_zh)
                .localePairSeparator(R.string.locale_pair_separator_zh)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_zh)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Differs from the Hong Kong entry only in its zh_tw title, region and menus ids.
        locale = CustomLocale.CHINESE_TAIWAN;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_zh_tw)
                .regionName(R.string.region_name_zh_tw)
                .titleContentDescription(R.string.language_description_zh_tw)
                .regionContentDescription(R.string.region_name_zh_tw)
                .menusAndTextHeading(R.string.menus_and_text_zh_tw)
                .alexaVoiceHeading(R.string.alexa_voice_heading_zh)
                .localePairSeparator(R.string.locale_pair_separator_zh)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_zh)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.NORTH_MACEDONIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_mk)
                .regionName(R.string.region_name_mk_mk)
                .titleContentDescription(R.string.language_description_mk)
                .regionContentDescription(R.string.region_name_mk_mk)
                .menusAndTextHeading(R.string.menus_and_text_mk)
                .alexaVoiceHeading(R.string.alexa_voice_heading_mk)
                .localePairSeparator(R.string.locale_pair_separator_mk)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_mk)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ALBANIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_sq)
                .regionName(R.string.region_name_sq_al)
                .titleContentDescription(R.string.language_description_sq)
                .regionContentDescription(R.string.region_name_sq_al)
                .menusAndTextHeading(R.string.menus_and_text_sq)
                .alexaVoiceHeading(R.string.alexa_voice_heading_sq)
                .localePairSeparator(R.string.locale_pair_separator_sq)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_sq)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.BOSNIA_HERZEGOVINA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_bs)
                .regionName(R.string.region_name_bs_ba)
                .titleContentDescription(R.string.language_description_bs)
                .regionContentDescription(R.string.region_name_bs_ba)
                .menusAndTextHeading(R.string.menus_and_text_bs)
                .alexaVoiceHeading(R.string.alexa_voice_heading_bs)
                .localePairSeparator(R.string.locale_pair_separator_bs)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_bs)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.GEORGIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_ka)
                .regionName(R.string.region_name_ka_ge)
                .titleContentDescription(R.string.language_description_ka)
                .regionContentDescription(R.string.region_name_ka_ge)
                .menusAndTextHeading(R.string.menus_and_text_ka)
                .alexaVoiceHeading(R.string.alexa_voice_heading_ka)
                .localePairSeparator(R.string.locale_pair_separator_ka)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_ka)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ARMENIA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_hy)
                .regionName(R.string.region_name_hy_am)
                .titleContentDescription(R.string.language_description_hy)
                .regionContentDescription(R.string.region_name_hy_am)
                .menusAndTextHeading(R.string.menus_and_text_hy)
                .alexaVoiceHeading(R.string.alexa_voice_heading_hy)
                .localePairSeparator(R.string.locale_pair_separator_hy)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_hy)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Reuses the Italian ids and differs only in its it_sm region ids. The Faroe Islands and
        // Greenland entries below likewise reuse the Danish ids, Moldova the Romanian ids, and
        // Gibraltar and Ireland the English ids.
        locale = CustomLocale.ITALIAN_SAN_MARINO;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_it)
                .regionName(R.string.region_name_it_sm)
                .titleContentDescription(R.string.language_description_it)
                .regionContentDescription(R.string.region_name_it_sm)
                .menusAndTextHeading(R.string.menus_and_text_it)
                .alexaVoiceHeading(R.string.alexa_voice_heading_it)
                .localePairSeparator(R.string.locale_pair_separator_it)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_it)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.DANISH_FAEROE_ISLANDS;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_da)
                .regionName(R.string.region_name_da_fo)
                .titleContentDescription(R.string.language_description_da)
                .regionContentDescription(R.string.region_name_da_fo)
                .menusAndTextHeading(R.string.menus_and_text_da)
                .alexaVoiceHeading(R.string.alexa_voice_heading_da)
                .localePairSeparator(R.string.locale_pair_separator_da)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_da)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ENGLISH_GIBRALTAR;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_gi)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_gi)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.DANISH_GREENLAND;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_da)
                .regionName(R.string.region_name_da_gl)
                .titleContentDescription(R.string.language_description_da)
                .regionContentDescription(R.string.region_name_da_gl)
                .menusAndTextHeading(R.string.menus_and_text_da)
                .alexaVoiceHeading(R.string.alexa_voice_heading_da)
                .localePairSeparator(R.string.locale_pair_separator_da)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_da)
                .build();
        localeResourceMap.put(locale, itemResource);

        locale = CustomLocale.ROMANIAN_MOLDOVA;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_ro)
                .regionName(R.string.region_name_ro_md)
                .titleContentDescription(R.string.language_description_ro)
                .regionContentDescription(R.string.region_name_ro_md)
                .menusAndTextHeading(R.string.menus_and_text_ro)
                .alexaVoiceHeading(R.string.alexa_voice_heading_ro)
                .localePairSeparator(R.string.locale_pair_separator_ro)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_ro)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Any new locale must be added before the wrap below to become part of the table that the
        // getters read.
        locale = CustomLocale.ENGLISH_IRELAND;
        itemResource = LocaleItemResource.builder()
                .title(R.string.language_description_en)
                .regionName(R.string.region_name_en_ie)
                .titleContentDescription(R.string.language_description_en)
                .regionContentDescription(R.string.region_name_en_ie)
                .menusAndTextHeading(R.string.menus_and_text_en)
                .alexaVoiceHeading(R.string.alexa_voice_heading_en)
                .localePairSeparator(R.string.locale_pair_separator_en)
                .localePairSeparatorAccessibilityDescription(R.string.locale_pair_separator_en)
                .build();
        localeResourceMap.put(locale, itemResource);

        // Wraps the local map in a read-only view, so put or remove through mLocalePageResourceMap
        // throws UnsupportedOperationException. Because the local variable goes out of scope here,
        // no code keeps a writable reference to the backing map.
        mLocalePageResourceMap = Collections.unmodifiableMap(localeResourceMap);
    }
}
