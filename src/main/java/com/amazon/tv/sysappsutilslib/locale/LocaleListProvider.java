/*
 * Builds the ordered list of languages a device offers, as LocaleInfo entries. Locales come from
 * one of two sources: resource arrays chosen by system properties, device family and country
 * (config-driven mode, which reads the static LOCALE_LIST the constructor fills), or hard-coded
 * lists picked by device type, product region and country of purchase. getAllLocalesByDevice wraps
 * each locale and inserts each DLS pair whose locales are all listed right after its primary
 * locale. On non-user builds it also appends a pseudo locale. In config mode the constructor must
 * run first, and the static list and the published resource map are shared by every instance.
 */
package com.amazon.tv.sysappsutilslib.locale;

import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ALBANIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ARMENIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.BOSNIA_HERZEGOVINA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.BULGARIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.CATALAN;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.CHINESE_HONG_KONG;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.CHINESE_TAIWAN;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.CROATIAN;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.CZECH;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.DANISH;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.DANISH_FAEROE_ISLANDS;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.DANISH_GREENLAND;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.DENMARK;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.DUTCH;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ENGLISH_AUSTRALIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ENGLISH_GIBRALTAR;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ENGLISH_INDIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ENGLISH_IRELAND;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ENGLISH_NEW_ZEALAND;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ESTONIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.FINLAND;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.FINNISH_FINLAND;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.GEORGIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.GERMAN_AUSTRIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.GREECE;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.HINDI;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.HUNGARY;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ICELAND;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ITALIAN_SAN_MARINO;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.LATVIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.LITHUANIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.MONTENEGRO;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.NORTH_MACEDONIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.NORWAY;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.NORWEGIAN_NORWAY;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.POLISH;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.PORTUGUESE;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.PORTUGUESE_PORTUGAL;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ROMANIAN;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.ROMANIAN_MOLDOVA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SERBIAN;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SLOVAKIA;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SLOVENE;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SPANISH;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SPANISH_MEXICO;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SPANISH_US;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.SWEDEN;
import static com.amazon.tv.sysappsutilslib.locale.CustomLocale.TURKEY;
import static java.util.Locale.CANADA;
import static java.util.Locale.CANADA_FRENCH;
import static java.util.Locale.FRANCE;
import static java.util.Locale.GERMANY;
import static java.util.Locale.ITALY;
import static java.util.Locale.JAPAN;
import static java.util.Locale.UK;
import static java.util.Locale.US;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.InfoLogAndUsbNotificationText;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.sysappsutilslib.Utils;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.manager.AlexaSupportedLocaleManager;
import com.amazon.tv.sysappsutilslib.utils.MinervaMetricHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers need no instance; the instance methods use the context and manager captured at
 * construction.
 */
public final class LocaleListProvider {
    private final static String TAG = "LocaleListProvider";

    /**
     * This is a static list filled by every config-driven constructor. Each instance clears it
     * before refilling it, so the same keys are not appended twice.
     */
    public static final ArrayList<Locale> LOCALE_LIST = new ArrayList<Locale>();

    /**
     * Holds one %s placeholder and is passed unchanged to every LocaleUtils.getLocaleInfo call
     * made here.
     */
    public final String mMetricNameFormat;

    public final Context mContext;
    /**
     * Created per provider from the given context; every getAllLocalesByDevice call reads its info
     * and then invalidates it.
     */
    public final AlexaSupportedLocaleManager mAlexaSupportedLocalesManager;

    /**
     * Fixed at construction; it selects resource-driven or hard-coded lists and decides whether
     * the constructor refills LOCALE_LIST.
     */
    public final boolean mUseConfigDrivenLanguageList;
    /**
     * Reassigned on every getAllLocalesByDevice call. It is null when the manager has no info, and
     * is passed as-is to every getLocaleInfo call.
     */
    public AlexaSupportedLocaleInfo mAlexaSupportedLocalesInfo;

    /**
     * In config mode this constructor must run before getAllLocalesByDevice, which reads
     * LOCALE_LIST. When the flag is false the static list is left as an earlier instance filled
     * it, or empty.
     */
    public LocaleListProvider(Context context, boolean useConfigDrivenLanguageList) {
        mContext = context;
        mAlexaSupportedLocalesManager = new AlexaSupportedLocaleManager(context);
        mMetricNameFormat = "language_%s_key";
        mUseConfigDrivenLanguageList = useConfigDrivenLanguageList;

        if (mUseConfigDrivenLanguageList) {
            Log.i(TAG, "Using ACS Config-driven locales");
            // Each key of the LOCALE_LIST_ALL string array is handed over in array order, together
            // with the shared list and a fresh map.
            String[] localeKeys = context.getResources().getStringArray(R.array.LOCALE_LIST_ALL);
            // The map is built locally and published only at the end, so the static field is
            // replaced in one assignment after all keys are processed.
            HashMap<Locale, LocaleItemResource> resourceMap = new HashMap<>();
            LOCALE_LIST.clear();
            for (String localeKey : localeKeys) {
                LocalePageTextProvider.addLocaleToResourceMap(context, localeKey, LOCALE_LIST, resourceMap);
            }
            // On any build type other than "user", such as "userdebug", the PSEUDO key is
            // processed after all configured keys.
            if (!Build.TYPE.equals("user")) {
                LocalePageTextProvider.addLocaleToResourceMap(context, "PSEUDO", LOCALE_LIST, resourceMap);
            }
            // The unmodifiable view blocks changes through the published reference. Each
            // config-driven construction replaces the previous map.
            LocalePageTextProvider.mLocalePageResourceMap = Collections.unmodifiableMap(resourceMap);
        }
    }

    /**
     * Scans linearly and compares only each entry's primary locale, so a pair entry matches on its
     * primary as well. It returns the first match, or -1 when nothing matches or the list is
     * empty; for example, [US, UK] searched for UK gives 1.
     */
    public static int getIndexOfLocale(Locale locale, ArrayList<LocaleInfo> list) {
         for (int i = 0; i < list.size(); i++) {
              if (list.get(i).localeSetting.primaryLocale.equals(locale)) {
                   return i;
              }
         }
          return -1;
    }

    /**
     * These getLocalesForFTVE* lists put one local locale first, then the shared tail GERMANY, UK,
     * FRANCE, ITALY, SPANISH, US. Arrays.asList returns fixed-size lists, so callers copy them (as
     * getLocalesForSmartTv does with addAll) before changing them.
     */
    public static List<Locale> getLocalesForFTVEAL() {
         return Arrays.asList(ALBANIA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEAM() {
         return Arrays.asList(ARMENIA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEAU() {
         return Arrays.asList(ENGLISH_AUSTRALIA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEBA() {
         return Arrays.asList(BOSNIA_HERZEGOVINA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    /**
     * Unlike the shared-tail lists, this one has five entries and includes CANADA_FRENCH.
     */
    public static List<Locale> getLocalesForFTVEBR() {
         return Arrays.asList(PORTUGUESE, US, FRANCE, CANADA_FRENCH, GERMANY);
    }

    public static List<Locale> getLocalesForFTVEFO() {
         return Arrays.asList(DANISH_FAEROE_ISLANDS, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEGE() {
         return Arrays.asList(GEORGIA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEGI() {
         return Arrays.asList(ENGLISH_GIBRALTAR, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEGL() {
         return Arrays.asList(DANISH_GREENLAND, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEHK() {
         return Arrays.asList(CHINESE_HONG_KONG, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEMD() {
         return Arrays.asList(ROMANIAN_MOLDOVA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVEMK() {
         return Arrays.asList(NORTH_MACEDONIA, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVESM() {
         return Arrays.asList(ITALIAN_SAN_MARINO, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    public static List<Locale> getLocalesForFTVETW() {
         return Arrays.asList(CHINESE_TAIWAN, GERMANY, UK, FRANCE, ITALY, SPANISH, US);
    }

    /**
     * Also serves the "US" case and the fallback for unknown countries in getLocalesForSmartTv.
     */
    public static List<Locale> getLocalesForFTVEUS() {
        return Arrays.asList(US, SPANISH_US, CANADA, CANADA_FRENCH, SPANISH_MEXICO);
    }

    /**
     * The product region property wins over the country argument: a region of "DE" or "US" returns
     * a fixed list at once and ignores country. Only otherwise is country switched on, and a null
     * country makes the string switch throw NullPointerException.
     */
    public static List<Locale> getLocalesForSmartTv(final String country) {
        final String region = SystemPropertyUtil.getProperty("ro.product.region");

        // Stays null when the region property is missing or is neither "DE" nor "US", which sends
        // control to the country switch.
        List<Locale> localeList = null;
        if (null != region) {
            if (region.equals("DE")) {
                localeList = Arrays.asList(US, UK, GERMANY, GERMAN_AUSTRIA,
                    CANADA_FRENCH, FRANCE, ITALY, SPANISH,
                    PORTUGUESE_PORTUGAL, DUTCH, DENMARK, SWEDEN,
                    FINLAND, NORWAY, TURKEY, GREECE, POLISH,
                    CZECH, HUNGARY, SLOVAKIA, BULGARIA, ROMANIAN,
                    SERBIAN, CROATIAN, SLOVENE, LATVIA,
                    ESTONIA, LITHUANIA);
            } else if (region.equals("US")) {
                localeList = Arrays.asList(US,SPANISH_US, CANADA, CANADA_FRENCH, SPANISH_MEXICO);
            }
        }

        // The region path returns a fixed-size Arrays.asList list, while the country path below
        // returns a modifiable ArrayList.
        if (null != localeList) {
            InfoLogAndUsbNotificationText.logInfo("Using region-based locale list for region: ", region,
                    TAG);
            return localeList;
        }

        // Otherwise the list is chosen by the country of purchase
        ArrayList<Locale> localeArrayList = new ArrayList<Locale>();
        // Each case copies its locales into the ArrayList, usually with the country's own locale
        // first. Several cases reuse the getLocalesForFTVE* helpers so both paths share one list.
        switch(country) {
            case "FR":
                localeArrayList.addAll(Arrays.asList(FRANCE,UK,GERMANY,ITALY,SPANISH,GERMAN_AUSTRIA,
                    POLISH,US,CANADA_FRENCH));
                break;
            case "BE":
                localeArrayList.addAll(Arrays.asList(DUTCH,FRANCE,GERMANY,GERMAN_AUSTRIA,UK,
                    US,CANADA_FRENCH,SPANISH,ITALY,POLISH,PORTUGUESE_PORTUGAL));
                break;
            case "CH":
                localeArrayList.addAll(Arrays.asList(GERMANY,FRANCE,ITALY,GERMAN_AUSTRIA,UK,
                    US,CANADA_FRENCH,SPANISH,POLISH,DUTCH,PORTUGUESE_PORTUGAL));
                break;
            case "FI":
                localeArrayList.addAll(Arrays.asList(FINLAND,UK,NORWAY,SWEDEN,DENMARK,GERMANY,
                    GERMAN_AUSTRIA,US,FRANCE,CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "NO":
                localeArrayList.addAll(Arrays.asList(NORWAY,UK,SWEDEN,FINLAND,DENMARK,GERMANY,
                    GERMAN_AUSTRIA,US,FRANCE,CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "ES":
                localeArrayList.addAll(Arrays.asList(SPANISH,ITALY,GERMANY,GERMAN_AUSTRIA,UK,
                    FRANCE,POLISH,US,CANADA_FRENCH));
                break;
            case "IT":
                localeArrayList.addAll(Arrays.asList(ITALY,SPANISH,GERMANY,GERMAN_AUSTRIA,UK,
                    FRANCE,POLISH,US,CANADA_FRENCH));
                break;
            case "SE":
                localeArrayList.addAll(Arrays.asList(SWEDEN,UK,NORWAY,FINLAND,DENMARK,GERMANY,
                    GERMAN_AUSTRIA,US,FRANCE,CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "JP":
                localeArrayList.addAll(Arrays.asList(JAPAN,US));
                break;
            case "MC":
                localeArrayList.addAll(Arrays.asList(FRANCE,ITALY,UK,GERMANY,SPANISH,GERMAN_AUSTRIA,
                    POLISH,US,CANADA_FRENCH));
                break;
            case "SM":
                localeArrayList.addAll(getLocalesForFTVESM());
                break;
            case "AD":
                localeArrayList.addAll(Arrays.asList(CATALAN,GERMANY,UK,FRANCE,ITALY,SPANISH,US));
                break;
            case "TR":
                localeArrayList.addAll(Arrays.asList(TURKEY,GREECE,GERMANY,GERMAN_AUSTRIA,UK,US,FRANCE,
                    CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "MT":
                localeArrayList.addAll(Arrays.asList(UK,ITALY,SPANISH,GERMANY,GERMAN_AUSTRIA,
                    FRANCE,POLISH,US,CANADA_FRENCH));
                break;
            case "CY":
                localeArrayList.addAll(Arrays.asList(GREECE,UK,GERMANY,GERMAN_AUSTRIA,US,FRANCE,
                    CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "DK":
                localeArrayList.addAll(Arrays.asList(DENMARK,UK,NORWAY,SWEDEN,FINLAND,GERMANY,
                    GERMAN_AUSTRIA,US,FRANCE,CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "PL":
                localeArrayList.addAll(Arrays.asList(POLISH,GERMANY,UK,FRANCE,ITALY,SPANISH,
                    GERMAN_AUSTRIA,US,CANADA_FRENCH));
                break;
            // "LI" has no break and falls through to "DE". Both get the same 28 locales, in the
            // same order as the "DE" region list above.
            case "LI":
            case "DE":
                localeArrayList.addAll(Arrays.asList(US,UK,GERMANY,GERMAN_AUSTRIA,CANADA_FRENCH,
                    FRANCE,ITALY,SPANISH,PORTUGUESE_PORTUGAL,DUTCH,DENMARK,SWEDEN,FINLAND,NORWAY,
                    TURKEY,GREECE,POLISH,CZECH,HUNGARY,SLOVAKIA,BULGARIA,ROMANIAN,SERBIAN,CROATIAN,SLOVENE,LATVIA,ESTONIA,LITHUANIA));
                break;
            case "US":
                localeArrayList.addAll(getLocalesForFTVEUS());
                break;
            case "CA":
                localeArrayList.addAll(Arrays.asList(CANADA,CANADA_FRENCH,US,SPANISH_US));
                break;
            case "GB":
                localeArrayList.addAll(Arrays.asList(UK,US,FRANCE,CANADA_FRENCH,GERMANY));
                break;
            case "AU":
                localeArrayList.addAll(getLocalesForFTVEAU());
                break;
            // The "IN" list is the shortest here, with just two entries.
            case "IN":
                localeArrayList.addAll(Arrays.asList(ENGLISH_INDIA,HINDI));
                break;
            case "BR":
                localeArrayList.addAll(getLocalesForFTVEBR());
                break;
            case "HK":
                localeArrayList.addAll(getLocalesForFTVEHK());
                break;
            case "TW":
                localeArrayList.addAll(getLocalesForFTVETW());
                break;
            case "BG":
                localeArrayList.addAll(Arrays.asList(BULGARIA,UK,LATVIA,ITALY,ESTONIA,CZECH,
                    SLOVAKIA,HUNGARY,ICELAND));
                break;
            case "RO":
                localeArrayList.addAll(Arrays.asList(ROMANIAN,GERMANY,UK,FRANCE,ITALY,SPANISH,US));
                break;
            case "CZ":
                localeArrayList.addAll(Arrays.asList(CZECH,UK,LATVIA,ITALY,ESTONIA,SLOVAKIA,
                    HUNGARY,ICELAND,BULGARIA));
                break;
            case "GR":
                localeArrayList.addAll(Arrays.asList(GREECE,UK,GERMANY,GERMAN_AUSTRIA,US,FRANCE,
                    CANADA_FRENCH,SPANISH,ITALY,POLISH));
                break;
            case "RS":
                localeArrayList.addAll(Arrays.asList(SERBIAN,GERMANY,UK,FRANCE,ITALY,SPANISH,US));
                break;
            case "HR":
                localeArrayList.addAll(Arrays.asList(CROATIAN,GERMANY,UK,FRANCE,ITALY,SPANISH,US));
                break;
            case "HU":
                localeArrayList.addAll(Arrays.asList(HUNGARY,UK,LATVIA,ITALY,ESTONIA,CZECH,
                    SLOVAKIA,ICELAND,BULGARIA));
                break;
            case "SI":
                localeArrayList.addAll(Arrays.asList(SLOVENE,GERMANY,UK,FRANCE,ITALY,SPANISH,US));
                break;
            case "SK":
                localeArrayList.addAll(Arrays.asList(SLOVAKIA,UK,LATVIA,ITALY,ESTONIA,CZECH,
                    HUNGARY,ICELAND,BULGARIA));
                break;
            case "BA":
                localeArrayList.addAll(getLocalesForFTVEBA());
                break;
            case "GE":
                localeArrayList.addAll(getLocalesForFTVEGE());
                break;
            case "IS":
                localeArrayList.addAll(Arrays.asList(ICELAND,UK,LATVIA,ITALY,ESTONIA,CZECH,
                    SLOVAKIA,HUNGARY,BULGARIA));
                break;
            case "NL":
                localeArrayList.addAll(Arrays.asList(DUTCH,GERMANY,GERMAN_AUSTRIA,UK,US,FRANCE,
                    CANADA_FRENCH,SPANISH,ITALY,POLISH,PORTUGUESE_PORTUGAL));
                break;
            case "LU":
                localeArrayList.addAll(Arrays.asList(GERMANY,FRANCE,GERMAN_AUSTRIA,UK,US,CANADA_FRENCH,
                    SPANISH,ITALY,POLISH));
                break;
            case "AM":
                localeArrayList.addAll(getLocalesForFTVEAM());
                break;
            case "GI":
                localeArrayList.addAll(getLocalesForFTVEGI());
                break;
            case "MK":
                localeArrayList.addAll(getLocalesForFTVEMK());
                break;
            case "AL":
                localeArrayList.addAll(getLocalesForFTVEAL());
                break;
            case "LT":
                localeArrayList.addAll(Arrays.asList(LITHUANIA,UK,LATVIA,ITALY,ESTONIA,CZECH,
                    SLOVAKIA,HUNGARY,ICELAND,BULGARIA));
                break;
            case "MX":
                localeArrayList.addAll(Arrays.asList(SPANISH_MEXICO,US,SPANISH_US,CANADA,
                    CANADA_FRENCH));
                break;
            case "MD":
                localeArrayList.addAll(getLocalesForFTVEMD());
                break;
            case "EE":
                localeArrayList.addAll(Arrays.asList(ESTONIA,UK,LATVIA,ITALY,CZECH,SLOVAKIA,
                    HUNGARY,ICELAND,BULGARIA));
                break;
            case "GL":
                localeArrayList.addAll(getLocalesForFTVEGL());
                break;
            case "NZ":
                localeArrayList.addAll(Arrays.asList(ENGLISH_NEW_ZEALAND,GERMANY,UK,FRANCE,ITALY,
                    SPANISH,US));
                break;
            case "FO":
                localeArrayList.addAll(getLocalesForFTVEFO());
                break;
            case "PT":
                localeArrayList.addAll(Arrays.asList(PORTUGUESE_PORTUGAL,GERMANY,GERMAN_AUSTRIA,
                    UK,US,FRANCE,CANADA_FRENCH,SPANISH,ITALY,POLISH,DUTCH));
                break;
            case "LV":
                localeArrayList.addAll(Arrays.asList(LATVIA,UK,ITALY,ESTONIA,CZECH,SLOVAKIA,HUNGARY,
                    ICELAND,BULGARIA));
                break;
            case "ME":
                localeArrayList.addAll(Arrays.asList(MONTENEGRO,GERMANY,UK,FRANCE,ITALY,SPANISH,US));
                break;
            // Any code not listed, including an empty string, logs an error and falls back to the
            // US list. For example, "ZZ" yields US, SPANISH_US, CANADA, CANADA_FRENCH,
            // SPANISH_MEXICO.
            default:
                Log.e(TAG, "Locales not found for cop" + country);
                localeArrayList.addAll(getLocalesForFTVEUS());
                break;
        }
        return localeArrayList;
    }

    /**
     * Returns the same manager instance whose info getAllLocalesByDevice reads and then
     * invalidates.
     */
    public final AlexaSupportedLocaleManager getAlexaSupportedLocalesManager() {
        return mAlexaSupportedLocalesManager;
    }

    /**
     * The steps run in this order: pick the pair set, invalidate the manager, collect plain
     * locales by mode, wrap each as LocaleInfo, insert supported pairs, then append the pseudo
     * locale. Each call builds a new list and reassigns mAlexaSupportedLocalesInfo.
     */
    public final ArrayList<LocaleInfo> getAllLocalesByDevice(DeviceInfo deviceInfo) {
        mAlexaSupportedLocalesInfo = mAlexaSupportedLocalesManager.getAlexaSupportedLocalesInfo();
        Set<LocaleSetting> dlsPairsSupported;
        // With info present, its own pair set is used; otherwise defaults are parsed from
        // AlexaLocaleInfoProvider.DEFAULT_DLS_PAIRS. A counter metric records which branch ran,
        // and a null pair set skips the pair step below.
        if (null != mAlexaSupportedLocalesInfo) {
            dlsPairsSupported = mAlexaSupportedLocalesInfo.mDLSPairsSupported;
            MinervaMetricHelper.recordCounterMetrics(mContext, "ALEXA_SUPPORTED_LOCALE_INFO_AVAILABLE");
        } else {
            dlsPairsSupported = LocaleUtils.processDLSPairs(AlexaLocaleInfoProvider.DEFAULT_DLS_PAIRS);
            Log.e(TAG, "Alexa Supported locale info not available, using default DLS pairs");
            MinervaMetricHelper.recordCounterMetrics(mContext, "ALEXA_SUPPORTED_LOCALE_INFO_UNAVAILABLE");
        }
        // The info and pair set read above remain in use for the rest of this call even though the
        // manager is invalidated next.
        Log.i(TAG , "Refreshing alexa Supported locale info");
        // Refresh the cached info on the manager's worker thread
        mAlexaSupportedLocalesManager.invalidate();

        ArrayList<Locale> localeArrayList = new ArrayList<Locale>();
        Context context = mContext;

        if (mUseConfigDrivenLanguageList) {
            // Defaults to false. When true, every LOCALE_LIST entry is offered and no mapping key
            // is read.
            final boolean allLocalesEnabled = SystemPropertyUtil.getBooleanProperty(
                    "sysapps_enable_all_languages", false);

            // Refers to the shared static list, not a copy. It is only read, and is copied into
            // localeArrayList below.
            ArrayList<Locale> configLocales = LOCALE_LIST;
            if (!allLocalesEnabled) {
                ArrayList<Locale> mappedLocales = new ArrayList<Locale>();
                List<String> mappingKeys = null;
                // A non-empty custom key wins only if the array LOCALE_LIST_<key> exists in this
                // package; getIdentifier returns 0 otherwise, and after logging the default keys
                // are used. For example, key "X" looks up array "LOCALE_LIST_X".
                final String customKey = SystemPropertyUtil.getProperty("sysapps_custom_key", null);
                if (!TextUtils.isEmpty(customKey)) {
                    final String customMappingKey = "LOCALE_LIST_" + customKey;
                    if (context.getResources().getIdentifier(customMappingKey, "array", context.getPackageName()) != 0) {
                        mappingKeys = Collections.singletonList(customMappingKey);
                    } else {
                        Log.e(TAG, String.format("Custom mapping ID : %s not found", customMappingKey));
                    }
                }
                if (mappingKeys == null) {
                    final ArrayList<String> defaultKeys = new ArrayList<String>();
                    final String deviceFamily;
                    // The checks run in this order, so an RSE device counts as "RSE" even if it
                    // also reports smart TV, and a device matching none is "SMP".
                    if (Utils.isRseDevice(context)) {
                        deviceFamily = "RSE";
                    } else if (deviceInfo.isSmartTV()) {
                        deviceFamily = "FTVE";
                    } else if (deviceInfo.getDeviceType() == DeviceInfo.DeviceType.DEVICE_1739748) {
                        deviceFamily = "CUBE";
                    } else {
                        deviceFamily = "SMP";
                    }
                    // For example, an FTVE device with region lists off and country of purchase
                    // "DE" uses "LOCALE_LIST_DE_FTVE". With region lists on and region "US" it
                    // uses "LOCALE_LIST_US"; other families use a key such as "LOCALE_LIST_CUBE".
                    if ("FTVE".equals(deviceFamily)) {
                        if (Utils.isRegionBasedLanguageListEnabled(context)) {
                            defaultKeys.add("LOCALE_LIST_" + SystemPropertyUtil.getProperty("ro.product.region"));
                        } else {
                            defaultKeys.add("LOCALE_LIST_" + Utils.getCountryOfPurchase(context) + "_" + deviceFamily);
                        }
                    } else {
                        defaultKeys.add("LOCALE_LIST_" + deviceFamily);
                    }
                    // Only SMP can get a second key, and its locales are appended after the first
                    // key's: LOCALE_LIST_SMP, then LOCALE_LIST_OOBE_NEW_LOCALES.
                    if ("SMP".equals(deviceFamily) && LocaleUtils.enabledNewLanguagesInOOBE(context)) {
                        defaultKeys.add("LOCALE_LIST_OOBE_NEW_LOCALES");
                    }
                    mappingKeys = defaultKeys;
                }

                // From here the result is the mapped list, unless an "ALL" entry switches it back
                // to LOCALE_LIST.
                configLocales = mappedLocales;
                mappingLoop:
                for (String mappingKey : mappingKeys) {
                    int arrayResId = context.getResources().getIdentifier(mappingKey, "array", context.getPackageName());
                    // A missing array is logged through Log.wtf and skipped. If every key is
                    // missing, the result is empty.
                    if (arrayResId == 0) {
                        Log.wtf(TAG, "No array resource found for mapping key: " + mappingKey);
                        continue;
                    }
                    Log.i(TAG, "Displaying locales for mapping key: " + mappingKey);
                    for (String localeKey : context.getResources().getStringArray(arrayResId)) {
                        // An "ALL" entry anywhere stops both loops; locales already mapped are
                        // discarded and later keys are not read.
                        if ("ALL".equals(localeKey)) {
                            // An "ALL" entry offers every configured locale
                            configLocales = LOCALE_LIST;
                            break mappingLoop;
                        }
                        mappedLocales.add(LocalePageTextProvider.createLocale(context, localeKey));
                    }
                }
            } else {
                Log.i(TAG, "All languages enabled for selection");
            }
            // Copies the chosen list, so this method never changes LOCALE_LIST.
            localeArrayList.addAll(configLocales);
        } else {
            // Without config, the same device-family order applies (RSE, then smart TV, then
            // DEVICE_1739748, else default), with lists written in code.
            final boolean isSmartTV = deviceInfo.isSmartTV();
            if (Utils.isRseDevice(context)) {
                localeArrayList.addAll(Arrays.asList(US, SPANISH_US, UK, CANADA,
                    ENGLISH_AUSTRALIA, ENGLISH_INDIA, SPANISH_MEXICO, SPANISH,
                    CANADA_FRENCH, FRANCE, GERMANY, GERMAN_AUSTRIA, ITALY,
                    PORTUGUESE, JAPAN, HINDI, SWEDEN, DUTCH, POLISH, DANISH,
                    FINNISH_FINLAND, NORWEGIAN_NORWAY, PORTUGUESE_PORTUGAL));
            } else if (isSmartTV) {
                // Smart TVs delegate to getLocalesForSmartTv, where a "DE" or "US" product region
                // overrides the country of purchase.
                localeArrayList.addAll(getLocalesForSmartTv(Utils.getCountryOfPurchase(context)));
            } else {
                if (deviceInfo.getDeviceType() == DeviceInfo.DeviceType.DEVICE_1739748) {
                    localeArrayList.addAll(Arrays.asList(US, UK, CANADA, ENGLISH_IRELAND,
                        ENGLISH_INDIA, CANADA_FRENCH, GERMANY, GERMAN_AUSTRIA, JAPAN,
                        FRANCE, ITALY, SPANISH, SPANISH_US, HINDI));
                } else {
                    ArrayList<Locale> localesList = new ArrayList<Locale>(Arrays.asList(US, SPANISH_US, UK,
                          ENGLISH_AUSTRALIA, CANADA, ENGLISH_IRELAND, ENGLISH_INDIA,
                          HINDI, GERMANY, GERMAN_AUSTRIA, SPANISH, SPANISH_MEXICO,
                          FRANCE, CANADA_FRENCH, ITALY, JAPAN, PORTUGUESE));
                    // The extra locales go at the end, after PORTUGUESE.
                    if (LocaleUtils.enabledNewLanguagesInOOBE(context)) {
                        localesList.addAll(Arrays.asList(SWEDEN, POLISH, DUTCH));
                    }
                    localeArrayList.addAll(localesList);
                }
            }
        }

        ArrayList<LocaleInfo> allLocales = new ArrayList<LocaleInfo>();
        for (Locale locale : localeArrayList) {
            // Each plain locale becomes a setting with only a primary locale, so these entries
            // carry no secondaries; the order follows localeArrayList.
            LocaleSetting localeSetting = LocaleSetting.builder().primaryLocale(locale).build();
            allLocales.add(LocaleUtils.getLocaleInfo(context, mAlexaSupportedLocalesInfo, localeSetting, mMetricNameFormat));
        }

        // DLS Pairs
        if (null != dlsPairsSupported) {
            int dlsPairsAdded = 0;
            allLocales = new ArrayList<LocaleInfo>(allLocales);
            // A pair is kept only if its primary and every secondary are already the primary of
            // some entry. For example, with [US, UK, GERMANY] the pair US+UK is inserted at index
            // 1, giving [US, US+UK, UK, GERMANY], while US+SPANISH_US is skipped because
            // SPANISH_US is absent.
            for (LocaleSetting localeSetting : dlsPairsSupported) {
                boolean isLocaleListSupported = true;
                final ArrayList<Locale> locales = new ArrayList<Locale>();
                final Locale primaryLocale = localeSetting.primaryLocale;
                locales.add(primaryLocale);
                final List<Locale> secondaryLocales = localeSetting.secondaryLocales;
                // With null secondaries, the pair is checked on its primary alone.
                if (secondaryLocales != null) {
                    locales.addAll(secondaryLocales);
                }
                for (Locale locale : locales) {
                    if (!(getIndexOfLocale(locale, allLocales) != -1)) {
                        isLocaleListSupported = false;
                        break;
                    }
                }

                if (isLocaleListSupported) {
                    // Since getIndexOfLocale returns the first match, a later pair with the same
                    // primary lands right after the plain entry, ahead of any pair inserted
                    // earlier for that primary.
                    int removeIndex = getIndexOfLocale(primaryLocale, allLocales);
                    final LocaleInfo localeInfo =
                        LocaleUtils.getLocaleInfo(context, mAlexaSupportedLocalesInfo,
                                    localeSetting, mMetricNameFormat);
                    // Inserting shifts later entries right by one, so indexes found before this
                    // point go stale. That is why each pair looks up its index afresh.
                    allLocales.add(removeIndex + 1, localeInfo);
                    dlsPairsAdded++;
                } else {
                    Log.i(TAG, "DLS Pair skipped, primary locale not supported on device");
                }
            }
            // Each call that has a pair set records exactly one of these two counters, depending
            // on whether any pair was inserted.
            if (dlsPairsAdded > 0 ) {
                MinervaMetricHelper.recordCounterMetrics(context, "DLS_PAIRS_AVAILABLE_IN_LOCALE_LIST");
            } else {
                MinervaMetricHelper.recordCounterMetrics(context, "DLS_PAIRS_UNAVAILABLE_IN_LOCALE_LIST");
            }
        }
        // Appending Pseudo only for non-user builds
        if (!Build.TYPE.equals("user")) {
             // The pseudo entry is built first but added only if no entry already has an equal
             // primary locale, for example when a config list already contributed it. When added,
             // it is always last.
             final Locale pseudoLocale = LocalePageTextProvider.createLocale(context, "PSEUDO");
             LocaleSetting localeSetting = LocaleSetting.builder().primaryLocale(pseudoLocale).build();
             LocaleInfo localeInfo =
             LocaleUtils.getLocaleInfo(context, mAlexaSupportedLocalesInfo, localeSetting, mMetricNameFormat);
             if (getIndexOfLocale(pseudoLocale, allLocales) == -1) {
                 allLocales.add(localeInfo);
             }
        }
        // A new list on every call, so the caller may change it freely.
        return allLocales;
    }
}
