/*
 * Robolectric tests for time zone groups, zone names and the short product name. The first test
 * walks the available zone groups to find the one holding America/Los_Angeles. The others check
 * exemplar city names for a known and an unknown zone ID, compare display names for zones with and
 * without a place prefix, and resolve a name resource through the package manager.
 */
package com.amazon.i18nadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.i18nadapter.internal.timezone.TimeZoneUtilInternal;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneAndProductNameTest {
    @Test
    public void timeZoneGroupsListZonesAndNameThem() {
        TimeZoneGroup pacific = null;
        // The loop keeps the last group that claims the zone, so if several groups matched, only
        // that one is checked for a display name.
        for (TimeZoneGroup group : TimeZoneGroupUtil.getAvailableGroups()) {
            if (group.isMember("America/Los_Angeles")) {
                pacific = group;
            }
        }
        assertTrue(pacific != null && !pacific.getDisplayName(Locale.US).isEmpty());
        assertEquals("Los Angeles", TimeZoneUtil.getExemplarName("America/Los_Angeles"));
    }

    @Test
    public void anIdUnknownToTheSystemIsNamedFromItsCity() {
        // Port_Moody is not a zone the runtime knows, so the name can only come from the ID
        // itself, with its underscore read as a space.
        assertEquals("Port Moody", TimeZoneUtil.getExemplarName("America/Port_Moody"));
    }

    @Test
    public void zoneDisplayNameNamesThePlaceWhenTheCountryHasSeveralZones() {
        TimeZone losAngeles = TimeZone.getTimeZone("America/Los_Angeles");
        // Los Angeles gets its city before the generic name, while Kolkata gets the generic name
        // alone.
        assertEquals("Los Angeles - Pacific Time",
                TimeZoneUtilInternal.getDisplayName(losAngeles, true, false, false, Locale.US));
        TimeZone kolkata = TimeZone.getTimeZone("Asia/Kolkata");
        assertEquals("India Standard Time", TimeZoneUtilInternal.getDisplayName(kolkata, true, false, false, Locale.US));
    }

    @Test
    public void productNameComesFromTheAppStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // The resource ID comes from the package manager and is then read from the app's strings,
        // so the expected text is what those resources hold for the short type.
        int nameResId = ProductNameFormatAdapter.Type.SHORT.getNameResId(context.getPackageManager());
        assertEquals("TV", context.getString(nameResId));
    }
}
