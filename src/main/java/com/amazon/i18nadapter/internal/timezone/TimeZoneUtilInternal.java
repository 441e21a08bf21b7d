package com.amazon.i18nadapter.internal.timezone;

import android.annotation.TargetApi;
import android.icu.text.MessageFormat;
import android.icu.text.TimeZoneNames;
import android.icu.util.ULocale;
import android.os.Build;

import java.text.ChoiceFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * This class is used internally to provide utility functions for TimeZone.
 */
@TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class TimeZoneUtilInternal {

    /**
     * UTC
     */
    private static final String UTC = "UTC";

    /**
     * Other
     */
    public static final String OTHER_REGION_NAME = "Other";
    /**
     * Java zones.
     */
    private static final Set JAVA_ZONES;

    /**
     * Time zones that should be pulled to the front of a region or subregion.
     */
    private static final Set PULL_TO_FRONT;

    /**
     * Time zones in these regions (subregions in ICU) should be treated
     * as 'Other'.
     */
    private static final Set OTHER_REGIONS;

    /**
     * Base string for tags used in log identifiers.
     */
    public static final String BASE_TAG = "I18N-";
    public static final long INVALID_VALUE = -1L;

    /**
     * Maximum allowed length for Android log identifiers (tags) is 23.
     */
    public static final int MAX_TAG_LENGTH = 23;

    /**
     * HOUR is the number of milliseconds in an hour.
     */
    public static final long HOUR = 60 * 60 * 1000;

    /**
     * MINUTE is the number of milliseconds in a minute.
     */
    public static final long MINUTE = 60 * 1000;

    /**
     * REGIONS is the sorted set of all time zone regions of the available ICU zone IDs
     * plus "UTC" and {@code OTHER_REGION_NAME}.
     */
    private static TreeSet REGIONS;

    /**
     * Countries whose zones are left out of the exemplar names unless explicitly included.
     */
    private static final Set EXEMPLAR_EXCLUSION_PROCESSING_COUNTRIES;
    private static final Set EXEMPLAR_INCLUDE_ZONES;
    private static final String EXCLUSION_PROCESSING_COUNTRIES_KEY = "exclusion.processing.countries.dnt";
    private static final String EXCLUSION_PROCESSING_INCLUDE_ZONES_KEY = "exclusion.processing.include.zones.dnt";
    private static final String DEFAULT_KEY = "default.";

    static {
        // The Java ID set is used later to filter ICU IDs, so only zones both libraries know are
        // offered.
        final String[] javaIds = TimeZone.getAvailableIDs();
        JAVA_ZONES = new HashSet();
        JAVA_ZONES.addAll(Arrays.asList(javaIds));
        ResourceBundle pulledToFrontRb = ResourceBundle
                .getBundle("com.amazon.i18nadapter.internal.timezone.resources.TimeZoneUtilDataDNT");
        PULL_TO_FRONT = new HashSet();
        PULL_TO_FRONT.addAll(Arrays.asList((String[]) pulledToFrontRb.getObject("promote.time.zones.dnt")));
        OTHER_REGIONS = new HashSet();
        OTHER_REGIONS.add("Pacific");
        OTHER_REGIONS.add("Atlantic");
        OTHER_REGIONS.add("Indian");
        OTHER_REGIONS.add("Arctic");

        // The TreeSet keeps the regions sorted by name. "UTC" and "Other" are added up front
        // because getRegion never returns "UTC" and may not return "Other" for the current ICU
        // data.
        REGIONS = new TreeSet();
        REGIONS.add(UTC);
        REGIONS.add(OTHER_REGION_NAME);
        // This loop calls getRegion, which reads OTHER_REGIONS, so OTHER_REGIONS must be filled
        // before this point.
        final String[] ids = android.icu.util.TimeZone.getAvailableIDs();
        for (int i = 0; i < ids.length; ++i) {
            String region = TimeZoneUtilInternal.getRegion(ids[i]);
            if (!StringUtil.isEmpty(region)) {
                REGIONS.add(region);
            }
        }
        /**
         * Countries whose zones are left out of the exemplar names.
         */
        EXEMPLAR_EXCLUSION_PROCESSING_COUNTRIES = new HashSet();
        EXEMPLAR_EXCLUSION_PROCESSING_COUNTRIES.addAll(
                Arrays.asList(
                        (String[]) pulledToFrontRb.getObject(EXCLUSION_PROCESSING_COUNTRIES_KEY)));

        /**
         * Zones of those countries that are still included in the exemplar names.
         */
        EXEMPLAR_INCLUDE_ZONES = new HashSet();
        EXEMPLAR_INCLUDE_ZONES.addAll(
                Arrays.asList(
                        (String[]) pulledToFrontRb.getObject(EXCLUSION_PROCESSING_INCLUDE_ZONES_KEY)));
        // A ChoiceFormat limit of -1 covers every value from -1 up to 0, and 0 covers 0 and up, so
        // the sign alone picks the pattern.
        CHOICE = new ChoiceFormat(
                "-1#GMT-{0,number,00}:{1,number,00}|0#GMT+{0,number,00}:{1,number,00}");

    }

    public static class TimeZoneIdComparator implements Comparator {

        /**
         * private default constructor to restrict instantiation of the class.
         */
        private TimeZoneIdComparator() {
        }

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object lhs, Object rhs) {
            // Non-string values are always last
            if (!(lhs instanceof String)) {
                // Two non-string values compare as equal, so a TreeSet keeps only one of them.
                return (rhs instanceof String) ? 1 : 0;
            } else if (!(rhs instanceof String)) {
                return -1;
            }

            // Equal IDs return 0 early so that a TreeSet drops duplicates without looking up
            // either zone.
            if (lhs.equals(rhs)) {
                return 0;
            }

            android.icu.util.TimeZone ltz = android.icu.util.TimeZone
                    .getTimeZone((String) lhs);
            android.icu.util.TimeZone rtz = android.icu.util.TimeZone
                    .getTimeZone((String) rhs);

            // Order given zone based on raw offset, higher offsets are first.
            int offsetDifference = rtz.getRawOffset() - ltz.getRawOffset();
            if (0 != offsetDifference) {
                return offsetDifference;
            }

            // If either {@code lhs} or {@code rhs} is in the set of promoted
            // zones, they should be pulled to the front of list of zones
            // with the same offset.
            boolean isLhsEssential = TimeZoneUtilInternal.PULL_TO_FRONT
                    .contains(lhs);
            boolean isRhsEssential = TimeZoneUtilInternal.PULL_TO_FRONT
                    .contains(rhs);
            if (isLhsEssential && !isRhsEssential) {
                return -1;
            }

            if (!isLhsEssential && isRhsEssential) {
                return 1;
            }

            // Otherwise, use the order of the lexicographic comparison of ids.
            return ltz.getID().compareTo(rtz.getID());
        }

    }

    /**
     * Generates a safe tag for logging (@see android.util.Log).
     *
     * @param tagName a string to be used as a log tag.
     * @return the safe log tag.
     */
    public static String getSafeTag(final String tagName) {
        String safeTag;

        safeTag = BASE_TAG + tagName;
        // Android rejects log tags longer than 23 characters, so the prefixed name is cut to that
        // length.
        if (safeTag.length() > MAX_TAG_LENGTH) {
            safeTag = (safeTag.substring(0, MAX_TAG_LENGTH));
        }
        return safeTag;
    }

    /**
     * Check whether the country has a single time zone mapping.
     *
     * @return true if a mapping exists for the country.
     */
    private static boolean countryHasMapping(String country) {
        return mapping(country) != null;
    }

    /**
     * Get the preferred time zone ID of the country.
     *
     * @param country the ISO 3166 country code.
     * @return a default time zone ID of the country.
     */
    private static String defaultMapping(String country) {
        String id = null;
        String c = null;
        ResourceBundle rb = null;

        if (country == null || country.length() == 0) {
            return (null);
        }
        // A single-zone country returns its mapped ID directly. The bundle is only consulted for
        // countries with several zones.
        if (countryHasMapping(country)) {
            return (mapping(country));
        }

        c = country.toUpperCase(new Locale("", ""));
        rb = ResourceBundle
                .getBundle("com.amazon.i18nadapter.internal.timezone.resources.TimeZoneMappings");
        try {
            id = rb.getString(DEFAULT_KEY + c);
            return (id);
        } catch (MissingResourceException e) {
            // When the bundle has no default entry, the first ID by sort order is used. If the
            // country has no qualifying zones the array is empty and indexing it throws
            // ArrayIndexOutOfBoundsException.
            return (getAvailableIdsByCountry(c)[0]);
        }
    }

    /**
     * return a list of available time zone IDs for the given country.
     *
     * @param country
     * @return an array of the list of time zone ID strings for the region (possibly
     *         empty).
     */
    private static String[] getAvailableIdsByCountry(String country) {
        String[] list = null;
        // Both this method and defaultMapping check countryHasMapping first, so defaultMapping
        // returns through its early branch here and the two do not call each other without end.
        if (countryHasMapping(country)) {
            list = new String[1];
            list[0] = defaultMapping(country);
            return (list);
        }
        // The comparator orders IDs by descending offset and then promoted zones first, so entry 0
        // is the preferred zone for the country.
        TreeSet ids = new TreeSet(new TimeZoneIdComparator());

        final String[] tmpList = android.icu.util.TimeZone
                .getAvailableIDs(country);
        for (int i = 0; i < tmpList.length; ++i) {
            // Only IDs that the Java runtime also knows and that contain a slash are kept, which
            // drops bare aliases such as three-letter IDs.
            if (TimeZoneUtilInternal.JAVA_ZONES.contains(tmpList[i])
                    && tmpList[i].indexOf('/') != -1) {
                ids.add(tmpList[i]);
            }
        }
        list = new String[ids.size()];
        ids.toArray(list);
        return (list);
    }

    /**
     * Get the long timezone display name in the default locale.
     *
     * @param zone timezone object.
     */
    public static String getDisplayName(TimeZone zone, boolean useDST) {
        return getDisplayName(zone, true, false, useDST, Locale.getDefault());
    }

    /**
     * @param zoneId    ICU4c format timezone ID.
     * @return The examplar name.
     */
    @Deprecated
    public static String getExamplarName(String zoneId) {
        return getExemplarName(zoneId);
    }
    /**
     * Get the examplar name for a given ICU4c time zone ID in the default locale.
     *
     * @param zoneId    the ICU4c format time zone ID.
     * @return The examplar name.
     */
    public static String getExemplarName(String zoneId) {
        return PlatformTimeZoneUtil.getExemplarName(zoneId);
    }

    /**
     * Get the examplar names for a given ICU4c time zone ID in the default locale. The list is sorted by relevance
     *
     * @param tzGroup                       group of member time zones from which relevant names should be returned
     * @param representativeTimeZoneId      the group representative ID.
     * @param country                       the country to use, or null for default.
     * @return The examplar names.
     */
    public static String[] getExemplarNames(TimeZoneGroupInternal tzGroup, String representativeTimeZoneId, String country) {
        return getExemplarNames(tzGroup, representativeTimeZoneId, country, Locale.getDefault());
    }

    /**
     * @param tzGroup                       group of member time zones from which relevant names should be returned
     * @param representativeTimeZoneId      the group representative ID.
     * @param country                       the country to use, or null for default.
     * @param locale                        the locale in which to get the names.
     * @return The examplar names.
     */
    public static String[] getExemplarNames(TimeZoneGroupInternal tzGroup, String representativeTimeZoneId, String country,
                                            Locale locale) {
        // The group, ID and representative checks run before anything else; a bad input gives a
        // one-element array holding an empty string, never null.
        if (tzGroup == null || representativeTimeZoneId == null
                || !tzGroup.isRepresentative(representativeTimeZoneId)) {
            return ( new String[] {""});
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        if (country == null) {
            country = locale.getCountry();
        }
        String currentExemplarName, zoneCountry;

        LinkedList relevantNames = new LinkedList();

        String[] memberTimeZoneIds = tzGroup.getMemberTimeZoneIds(representativeTimeZoneId);
        // With a single-country group only zones of that country are kept, in member order.
        // Otherwise every name is kept and the caller's country is moved to the front.
        String targetCountry = tzGroup.isSingleCountryCodeGroup() ? tzGroup.getSingleCountryCode() : null;
        for (int i = 0; i < memberTimeZoneIds.length; i++) {
            zoneCountry = android.icu.util.TimeZone.getRegion(memberTimeZoneIds[i]);
            if (zoneCountry == null)
                zoneCountry = "";
            // Zones of the excluded countries are skipped unless they are listed one by one in the
            // include set. A zone with no region gets "" so that contains() and equals() never see
            // null.
            if (EXEMPLAR_EXCLUSION_PROCESSING_COUNTRIES.contains(zoneCountry)
                    && !EXEMPLAR_INCLUDE_ZONES.contains(memberTimeZoneIds[i]))
                continue;

            currentExemplarName = PlatformTimeZoneUtil.getExemplarName(memberTimeZoneIds[i],
                    locale);
            if (currentExemplarName != null
                    && !currentExemplarName.isEmpty()) {
                if (targetCountry != null) {
                    if (zoneCountry.equals(targetCountry)) {
                        relevantNames.addLast(currentExemplarName);
                    }
                } else {
                    if (zoneCountry.equals(country)) {
                        // addFirst reverses the order among matching names: the last matching
                        // member ends up first.
                        relevantNames.addFirst(currentExemplarName);
                    } else {
                        relevantNames.addLast(currentExemplarName);
                    }
                }
            }
        }

        return (String[]) relevantNames.toArray(new String[relevantNames
                .size()]);
    }

    /**
     * Chooses the negative or positive GMT offset pattern by the sign of the offset.
     */
    private static final ChoiceFormat CHOICE;

    /**
     * Given a time zone offset in milliseconds, return a short-form
     * suggested ID.  This is an ID string containing just the hour and
     * minute offset; it is not reflective of the actual long form that
     * will be returned.
     *
     * @param offset the offset that the suggested zone ID must have to be
     *               reasonably wall-clock time-correct.  This offset is in milliseconds.
     * @return a short-form suggested ID, or "UTC" for a zero or invalid offset.
     */
    public static String getOffsetZoneId(long offset) {
        // -1 is the shared invalid marker, so an offset of exactly -1 ms is treated as invalid
        // rather than as a negative offset.
        if (offset == 0 || offset == INVALID_VALUE) {
            return (UTC);
        }

        return getOffsetZoneId(offset, true);
    }

    /**
     * Given a time zone offset in milliseconds, return a short-form
     * suggested ID.  This is an ID string containing just the hour and
     * minute offset; it is not reflective of the actual long form that
     * will be returned.
     *
     * @param offset     the offset that the suggested zone ID must have to be
     *                   reasonably wall-clock time-correct.  This offset is in milliseconds.
     * @param roundToken if true, round the minutes of the given offset to a quarter hour.
     * @return a short-form suggested ID, or "UTC" for a zero or invalid offset.
     */
    public static String getOffsetZoneId(long offset, boolean roundToken) {
        if (offset == 0 || offset == INVALID_VALUE) {
            return (UTC);
        }

        Format myChoiceFormat;
        // The shared ChoiceFormat is guarded because Format instances hold no thread-safety
        // guarantee; a new MessageFormat is built per call so formatting happens outside the lock.
        synchronized (TimeZoneUtilInternal.CHOICE) {
            // The pattern is picked from the signed offset before it is made absolute: any offset
            // of -1 or lower gets "GMT-", anything from 0 up gets "GMT+". The empty locale keeps
            // the two-digit number format free of locale-specific digits.
            myChoiceFormat = new MessageFormat(
                    TimeZoneUtilInternal.CHOICE.format(offset),
                    new Locale("", ""));
        }

        // From here on the offset is a magnitude; the sign only lives in the chosen pattern. For
        // example -19800000 ms (5h30m) formats as "GMT-05:30".
        offset = Math.abs(offset);
        if (roundToken) {
            offset = roundOffset(offset);
        }
        long hours = offset / (HOUR);
        long minutes = (offset % (HOUR)) / MINUTE;

        // Rounding can bring a small non-zero offset down to zero, such as 5 minutes; that case is
        // reported as "UTC" rather than "GMT+00:00".
        if (hours + minutes == 0) {
            return (UTC);
        }

        return (myChoiceFormat.format(new Object[]{Long.valueOf(hours),
                Long.valueOf(minutes),}));
    }

    /**
     * Buckets the minute part to a quarter hour: under 10 goes to 0, 10 to 20 goes to 15, 21 to 39
     * goes to 30, 40 to 50 goes to 45, over 50 carries to the next hour. For example 5h52m becomes
     * 6h00m and 5h35m becomes 5h30m. The sign of the input is kept on the result.
     */
    private static long roundOffset(long input) {
        long roundedOffset;
        long sign = (input > 0) ? 1
                : -1;
        input = Math.abs(input);
        long rem = (input % HOUR) / MINUTE;
        long hours = input / (HOUR);

        if (rem < 10) {
            roundedOffset = 0;
        } else if (10 <= rem && rem <= 20) {
            roundedOffset = 15;
        } else if (20 < rem && rem < 40) {
            roundedOffset = 30;
        } else if (50 < rem) {
            roundedOffset = 0;
            hours++;
        } else {
            roundedOffset = 45;
        }
        return sign * ((hours * HOUR) + (roundedOffset * MINUTE));
    }

    /**
     * Get the timezone display name in the default locale.
     *
     * @param zone timezone object.
     */
    public static String getDisplayName(TimeZone zone, boolean isLong, boolean isAdapted, boolean useDST) {
        return getDisplayName(zone, isLong, isAdapted, useDST, Locale.getDefault());
    }

    /**
     * Get the timezone display name, built from the locale's long or short
     * zone display pattern.
     *
     * @param zone   timezone object.
     * @param isLong true for a full name, false for an abbreviation.
     * @param isTrue whether the daylight or standard name is chosen by the daylight state now in effect.
     * @param useDST code to determine if the function returns timezone name with DST.
     * @param locale the locale in which to label the result.
     */

    public static String getDisplayName(TimeZone zone, boolean isLong, boolean isTrue, boolean useDST, Locale locale) {
        String result;
        // The ID is canonicalized first so that aliases share one country lookup and one name
        // lookup.
        final String tzId = android.icu.util.TimeZone.getCanonicalID(zone.getID());

        final String zoneCountry = TimeZoneUtilInternal.getZoneCountry(
                TimeZone.getTimeZone(tzId));
        // Zones with no country, such as Etc zones, skip the pattern and fall back to the Java
        // display name.
        if (StringUtil.isEmpty(zoneCountry)) {
            return (zone.getDisplayName(useDST, isLong
                    ? TimeZone.LONG : TimeZone.SHORT, locale));
        }

        ResourceBundle rb = ResourceBundle.getBundle(
                "com.amazon.i18nadapter.internal.timezone.resources.TimeZoneUtilDataDNT", locale);
        final List ambiguousZoneNameList = (List) rb
                .getObject("ambiguous.zone.name.list.dnt");
        String region;
        // A zone whose name is ambiguous at country level is labelled with its city exemplar
        // instead of its country name.
        if (ambiguousZoneNameList.contains(tzId)) {
            region = getExemplarName(tzId);
        } else {
            // The "und-" prefix makes a locale tag with only a region part, so ULocale returns
            // just the country name in the target locale.
            region = ULocale.getDisplayCountry("und-" + zoneCountry, ULocale.forLocale(locale));
        }

        final ResourceBundle timeZoneRes = ResourceBundle.getBundle(
                "com.amazon.i18nadapter.internal.timezone.resources.TimeZoneUtilResources", locale);
        final String pattern = isLong
                ? timeZoneRes.getString("zone.display.format.long.pattern")
                : timeZoneRes.getString("zone.display.format.short.pattern");

        final String timeZoneName;
        // This count is passed as the pattern's first argument, so a pattern can switch wording
        // for countries with one zone or several.
        final int availableTimeZonesCount = getAvailableIdsByCountry(zoneCountry).length;
        TimeZoneNames.NameType timeZoneDisplayNameType;
        // A daylight or standard name is only chosen when both flags are set. The standard branch
        // follows isLong in the same way as the daylight branch.
        if (useDST && isTrue) {
            // e.g. "Pacific Standard Time" or "Greenwich Mean Time", or "Pacific Daylight Time" or "British Summer Time".
            timeZoneDisplayNameType = zone.inDaylightTime(new Date()) ?
                    (isLong ? TimeZoneNames.NameType.LONG_DAYLIGHT : TimeZoneNames.NameType.SHORT_DAYLIGHT)
                    : (isLong ? TimeZoneNames.NameType.LONG_STANDARD : TimeZoneNames.NameType.SHORT_STANDARD);
        } else {
            // e.g. "Pacific Time" or "Greenwich Mean Time", or "Pacific Time" or "British Time".
            timeZoneDisplayNameType = TimeZoneNames.NameType.LONG_GENERIC;
        }

        timeZoneName = TimeZoneNames.getInstance(ULocale.forLocale(locale)).getDisplayName(tzId,
                timeZoneDisplayNameType, System.currentTimeMillis());

        // The pattern refers to these by index, {0} to {4}. The resource patterns depend on this
        // order, so it must not change.
        Object[] arguments = {
                availableTimeZonesCount, // The number of time zones within a country.
                region,                  // The region of the time zone.
                zone.getDisplayName(locale),      // The Java time zone's default display name such as "IST".
                timeZoneName,            // The name of the time zone.
                zone.getID()             // The time zone Id of the time zone.
        };
        result = MessageFormat.format(pattern, arguments);
        return result;
    }

    /**
     * Get the country string associated with a time zone.
     *
     * @param zone timezone object.
     * @return the region code ICU reports for the zone, or an empty string if none.
     */
    public static String getZoneCountry(TimeZone zone) {
        String result = android.icu.util.TimeZone.getRegion(zone.getID());
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Get mapping of single country code and timezone Id.
     *
     * @param country the ISO 3166 country code.
     * @return timezone ID.
     */
    private static String mapping(String country) {
        String id = null;
        String c = null;
        ResourceBundle rb = null;

        // Only two-letter codes are looked up, so null, empty or longer values yield null instead
        // of a bundle lookup.
        if (country == null || country.length() != 2) {
            return (null);
        }

        // The root locale is used for upper-casing so that locale-specific case rules, such as
        // Turkish dotted i, cannot change the bundle key.
        c = country.toUpperCase(new Locale("", ""));
        rb = ResourceBundle
                .getBundle("com.amazon.i18nadapter.internal.timezone.resources.TimeZoneMappings");
        try {
            id = rb.getString(c);
            return (id);
        } catch (MissingResourceException e) {
            id = null;
            return (id);
        }
    }

    /**
     * Gives the region of a valid time zone ID. REGIONS are the geographical
     * region a time zone belongs to: [regioname]/[localtimezonename] i.e.
     * America/Tijuana would return "America", and zones in the Pacific, Atlantic,
     * Indian and Arctic regions return "Other".
     *
     * @param zoneId A valid time zone ID.
     * @return The time zone's region based on it's zone ID or an empty string on
     * any invalid or failure case.
     */
    public static String getRegion(String zoneId) {
        if (StringUtil.isEmpty(zoneId)) {
            return "";
        }
        zoneId = android.icu.util.TimeZone.getCanonicalID(zoneId);
        if (StringUtil.isEmpty(zoneId)) {
            return "";
        }

        int slashIndex = zoneId.indexOf('/');
        // IDs with no slash and Etc zones have no geographic region, so they give "", which also
        // keeps them out of REGIONS.
        if (slashIndex < 0 || zoneId.startsWith("Etc")) {
            return "";
        }
        String tzRegion = zoneId.substring(0, zoneId.indexOf('/'));
        // The ocean and polar prefixes are folded into "Other" so they show as one region.
        if ((OTHER_REGIONS.contains(tzRegion))) {
            return OTHER_REGION_NAME;
        }
        return tzRegion;
    }
}
