package com.amazon.i18nadapter.internal.timezone;

import android.annotation.TargetApi;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * Loads group, member and representative data from bundled resources on demand.
 */
@TargetApi(34)
public class TimeZoneGroupInternal {
    public enum GroupId {
        /** North America continent */
        NORTH_AMERICA("North_America"),
        /** South America continent */
        SOUTH_AMERICA("South_America"),
        /** All Atlantic Ocean TimeZones */
        ATLANTIC_OCEAN("Atlantic_Ocean"),
        /** Europe continent */
        EUROPE("Europe"),
        /** Africa continent */
        AFRICA("Africa"),
        /** All Indian Ocean TimeZones */
        INDIAN_OCEAN("Indian_Ocean"),
        /** Asia */
        ASIA("Asia"),
        /** Australia */
        AUSTRALIA("Australia"),
        /** All Pacific Ocean Time Zones */
        PACIFIC_OCEAN("Pacific_Ocean"),
        /** Antarctica */
        ANTARCTICA("Antarctica"),
        /**
         * Declaration order sets the ordinals the adapter exposes, so reordering changes
         * getGroupIdOrdinal results.
         */
        ;

        /**
         * The name used to identify the TimeZoneGroup.
         */
        private String name;

        /**
         * Constructor
         * @param name the name used to identify the TimeZoneGroup.
         */
        GroupId(final String name) {
            this.name = name;
        }

        /**
         * Returns the name used to identify the TimeZoneGroup.
         * @return The name used to identify the TimeZoneGroup.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /** TimeZone Group Data. */
    private static final String TIME_ZONE_GROUP_DATA = "com.amazon.i18nadapter.internal.timezone.resources.TimeZoneGroupDataDNT";

    /** TimeZone Group Resources. */
    private static final String TIME_ZONE_GROUP_RESOURCES = "com.amazon.i18nadapter.internal.timezone.resources.TimeZoneGroupResources";

    private static final char PATH_DELIMITER = '/';
    private static final String TIME_ZONE_MEMBERS_PREFIX = "time.zone.members.";
    private static final String TIME_ZONE_MEMBERS_SUFFIX = ".dnt";
    private static final String TIME_ZONE_REPRESENTATIVES_PREFIX = "time.zone.representatives.";
    private static final String TIME_ZONE_REPRESENTATIVES_SUFFIX = ".dnt";
    private static final String TIME_ZONE_REPRESENTATIVE_PREFIX = "time.zone.representative.";
    private static final String TIME_ZONE_REPRESENTATIVE_SUFFIX = ".dnt";
    private static final String TIME_ZONE_SINGLE_COUNTRY_CODE_PREFIX = "time.zone.single_country_code.";
    private static final String TIME_ZONE_SINGLE_COUNTRY_CODE_SUFFIX = ".dnt";

    private GroupId groupId;
    private Map<String, java.util.TimeZone> representatives;
    /**
     * Guarded by synchronized(this); representatives is filled once in the constructor and only
     * read afterwards.
     */
    private Map<String, String[]> memberIdsMap;

    /**
     * Constructs a TimeZoneGroup.
     * @param id The ID of the TimeZoneGroup that is required to be constructed.
     */
    private TimeZoneGroupInternal(final GroupId id) {
        this.groupId = id;
        this.representatives = new LinkedHashMap<>();
        // Construct the key name for the text block.
        final StringBuilder keyName = new StringBuilder();
        // Example: NORTH_AMERICA gives "time.zone.representatives.north_america.dnt".
        keyName.append(TIME_ZONE_REPRESENTATIVES_PREFIX).append(id.toString().toLowerCase(Locale.ROOT)).append(TIME_ZONE_REPRESENTATIVES_SUFFIX);
        // Obtain the representative IDs of this group.
        final ResourceBundle tzGroupData = ResourceBundle.getBundle(TIME_ZONE_GROUP_DATA);
        final String representativesKeyName = keyName.toString();
        // A missing key throws MissingResourceException, so every GroupId needs a representatives
        // entry.
        final String[] representatives = (String[]) tzGroupData.getObject(representativesKeyName);
        for (int i = 0; i < representatives.length; i++) {
            final String representativeId = representatives[i];
            // LinkedHashMap keeps the resource order for getRepresentativeTimeZoneIds.
            this.representatives.put(representativeId, java.util.TimeZone.getTimeZone(representativeId));
        }
        this.memberIdsMap = new HashMap<>(); // cache of member IDs per representative ID
    }

    /**
     * Returns all of the available Time Zone Group IDs.
     * @return An array of the available Time Zone Group IDs.
     */
    public static GroupId[] getAvailableGroupIds() {
        return GroupId.values();
    }

    /**
     * Returns all of the available Time Zone Groups.
     * @return An array of the available Time Zone Groups.
     */
    public static TimeZoneGroupInternal[] getAvailableGroups() {
        // Builds fresh groups on every call, each with its own empty member cache.
        GroupId[] availableGroupIds = getAvailableGroupIds();
        TimeZoneGroupInternal[] availableGroups = new TimeZoneGroupInternal[availableGroupIds.length];
        for (int i = 0, n = availableGroups.length; i < n; ++i) {
            availableGroups[i] = new TimeZoneGroupInternal(availableGroupIds[i]);
        }
        return availableGroups;
    }

    /**
     * Returns the TimeZone ID string that represents the given Time Zone ID.
     * @param timeZoneId Time Zone ID.
     * @return The Representative Time Zone ID for the given Time Zone ID.
     */
    private static String getRepresentativeTimeZoneId(final String timeZoneId) {
        if (StringUtil.isEmpty(timeZoneId)) {
            return null;
        }
        // Canonicalising maps aliases to one id before the lookup; invalid ids give null or empty.
        final String canonicalId = android.icu.util.TimeZone.getCanonicalID(timeZoneId);
        // At this point, its possible that the timeZoneId is an invalid ID.
        if (StringUtil.isEmpty(canonicalId)) {
            return null;
        }

        // Ensure the Time Zone ID contains a "/" separator.
        if (canonicalId.indexOf(PATH_DELIMITER) < 0) {
            return null;
        }

        // Don't bother processing these types of Time Zones
        if (canonicalId.startsWith("Etc/") || canonicalId.startsWith("SystemV/")) {
            // Etc/ and SystemV/ ids are never grouped, so isMember is false for them.
            return null;
        }

        final ResourceBundle tzGroupData = ResourceBundle.getBundle(TIME_ZONE_GROUP_DATA);
        final StringBuilder keyName = new StringBuilder();
        final String representativeTimeZoneIdKey;
        String representativeId = null;


        // Construct the key name for the text block.
        keyName.append(TIME_ZONE_REPRESENTATIVE_PREFIX)
                .append(canonicalId.substring(canonicalId.lastIndexOf(PATH_DELIMITER) + 1).toLowerCase(Locale.ROOT))
                .append(TIME_ZONE_REPRESENTATIVE_SUFFIX);

        representativeTimeZoneIdKey = keyName.toString();
        if (tzGroupData.containsKey(representativeTimeZoneIdKey)) {
            representativeId = tzGroupData.getString(representativeTimeZoneIdKey);
        }

        // Will return null in the case that the time zone id is not found
        return representativeId;
    }

    /**
     * Returns the Display Name for this TimeZone Group.
     * @return The Display Name for this TimeZone Group.
     */
    public String getDisplayName() {
        return getDisplayName(Locale.getDefault());
    }

    /**
     * Returns the ID of the TimeZoneGroup ID.
     * @return The ID of the TimeZoneGroup ID.
     */
    public GroupId getGroupId() {
        return this.groupId;
    }

    /**
     * Return the members of a given representative TimeZone.
     * @param representativeTimeZoneId Representative Time Zone ID
     * @return Array of the members of the given representative TimeZone ID.
     */
    public String[] getMemberTimeZoneIds(final String representativeTimeZoneId) {
        String[] retVal = null;

        if (representativeTimeZoneId == null) {
            return retVal;
        }

        //=== START VERIFY REPRESENTATIVE ID
        // Verify that the Representative TimeZone ID is a valid Representative Time Zone ID.
        if (!isRepresentative(representativeTimeZoneId)) {
            return retVal;
        }
        //=== END VERIFY REPRESENTATIVE ID


        //=== START OBTAIN CACHED MEMBER IDS
        synchronized (this) {
            // if memberIds have already been loaded, just return them.
            if (this.memberIdsMap.containsKey(representativeTimeZoneId)) {
                return this.memberIdsMap.get(representativeTimeZoneId);
            }
        }
        //=== END OBTAIN CACHED MEMBER IDS


        //=== START OBTAIN MEMBERS
        // Construct the key name for the text block.
        // NOTE: The key is built from the ID, not from a localized display name.
        final String representativeId = representativeTimeZoneId.substring(representativeTimeZoneId.lastIndexOf(PATH_DELIMITER) + 1);
        final ResourceBundle groupData = ResourceBundle.getBundle(TIME_ZONE_GROUP_DATA);
        final String key = TIME_ZONE_MEMBERS_PREFIX + representativeId.toLowerCase(Locale.ROOT) + TIME_ZONE_MEMBERS_SUFFIX;
        // Loaded outside the lock; two threads may both load, but only the first result is stored.
        retVal = (String[]) groupData.getObject(key);
        //=== END OBTAIN MEMBERS


        //=== START CACHE MEMBER ID INTO MEMBER ID MAP
        synchronized (this) {
            if (!this.memberIdsMap.containsKey(representativeTimeZoneId)) {
                this.memberIdsMap.put(representativeTimeZoneId, retVal);
            }
        }
        //=== END CACHE MEMBER ID INTO MEMBER ID MAP

        return retVal;
    }


    /**
     * Returns the Representative Time Zone IDs for this group.
     * Please note that the Time Zone IDs are acquired from the group data resource bundle.
     * @return An array of the Representative Time Zone IDs for this group.
     */
    public String[] getRepresentativeTimeZoneIds() {
        Collection keys = this.representatives.keySet();
        // Returns a new array on each call, in resource order.
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * Returns the Single Country Code who's Time Zone's belong to this Time Zone Group.
     * @return The Single Country Code who's Time Zone's belong to this Time Zone Group.
     */
    public String getSingleCountryCode() {
        final ResourceBundle tzGroupData = ResourceBundle.getBundle(TIME_ZONE_GROUP_DATA);
        // getObject throws if the key is absent, so each group needs an entry, even an empty one.
        final Object singleCountryCode =
                tzGroupData.getObject(TIME_ZONE_SINGLE_COUNTRY_CODE_PREFIX + getGroupId().toString().toLowerCase(Locale.ROOT)
                        + TIME_ZONE_SINGLE_COUNTRY_CODE_SUFFIX);
        return (String) singleCountryCode;
    }

    /**
     * Returns `true` if and only if the given TimeZone is a Member of this TimeZone Group, either directly or indirectly.
     * @param timeZone TimeZone to be tested.
     * @return true is a Member of this Group, false otherwise.
     */
    public boolean isMember(java.util.TimeZone timeZone) {
        return timeZone == null ? false : isMember(timeZone.getID());
    }

    /**
     * Returns `true` if and only if the given TimeZone is a Representative of this TimeZone Group.
     * @param timeZone TimeZone to be tested.
     * @return `true` if a Representative of this Group, `false` otherwise.
     */
    public boolean isRepresentative(java.util.TimeZone timeZone) {
        return timeZone == null ? false : isRepresentative(timeZone.getID());
    }

    /**
     * Returns `true` if and only if the given TimeZoneGroup is a Single Country Code Group.  Otherwise `false`.
     * @return `true` if a Single Country Code TimeZoneGroup, `false` otherwise.
     */
    public boolean isSingleCountryCodeGroup() {
        return !StringUtil.isEmpty(this.getSingleCountryCode());
    }

    /**
     * Returns the Display Name for this Group as a String.
     * @param locale Name will be returned in this Locale format. If `null`, the Default Locale is used.
     * @return The Display Name for this Group in the given Locale.
     */
    public String getDisplayName(Locale locale) {
        // Use the real locale, if provided, instead of the Default.
        final ResourceBundle tzRb = ResourceBundle.getBundle(TIME_ZONE_GROUP_RESOURCES, locale == null ? Locale.getDefault() : locale);
        // Keys are lowercased group names, e.g. "north_america".
        return (String) tzRb.getObject(getGroupId().toString().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns `true` if and only if the given Time Zone ID is a Member of this TimeZone Group, either directly or indirectly.
     * @param timeZoneId May be any valid TimeZone ID.
     * @return `true` if a Representative or Member of this Group, `false` otherwise.
     */
    public boolean isMember(final String timeZoneId) {
        if (StringUtil.isEmpty(timeZoneId)) {
            return false;
        }

        // Resolve the representative Time Zone
        final String representativeTimeZoneId = getRepresentativeTimeZoneId(timeZoneId);
        if (!StringUtil.isEmpty(representativeTimeZoneId)) {
            return this.representatives.containsKey(representativeTimeZoneId);
        }
        return false;
    }

    /**
     * Returns `true` if and only if the given TimeZone ID is a Representative Time Zone ID of this Group.
     * @param timeZoneId May be any valid canonical TimeZone ID.
     * @return `true` if a Representative Time Zone ID of this Group, `false` otherwise.
     */
    public boolean isRepresentative(final String timeZoneId) {
        // Needs an exact id match; aliases are not canonicalised here.
        return StringUtil.isEmpty(timeZoneId) ? false : this.representatives.containsKey(timeZoneId);
    }
}
