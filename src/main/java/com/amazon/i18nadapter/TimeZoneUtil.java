package com.amazon.i18nadapter;

import android.os.Build;

import com.amazon.i18nadapter.internal.timezone.TimeZoneUtilInternal;

public class TimeZoneUtil {
    /**
     * Same SDK 34 threshold as TimeZoneGroupUtil, so both classes always pick matching backends.
     */
    private static boolean isStreamLine() {
        return Build.VERSION.SDK_INT >= 34;
    }

    /**
     * Returns the exemplar name for a given TimeZone ID.
     * The exemplar name is a name that can be used to generate a TimeZone Name based on a specific Locale. This value can be used to generate the following strings:
     *
     * Long Generic: "<exemplarName> Time" (eg, "Mountain Time")
     * Long Standard: "<exemplarName> Standard Time" (eg, "Mountain Standard Time")
     * Long Daylight: "<exemplarName> Daylight Time" (eg, "Mountain Daylight Time")
     * @param id Time Zone Name ID.
     * @return The exemplar name for a given Time Zone ID.
     */
    public static String getExemplarName(String id) {
        // The id is passed as is to whichever backend is active; empty or unknown ids are handled
        // there.
        return isStreamLine() ? TimeZoneUtilInternal.getExemplarName(id) :
                com.amazon.ebook.util.unicode.TimeZoneUtil.getExemplarName(id);
    }

    /**
     * Returns the best time zone ID for all time zones that matches the given raw offset.
     * @param rawOffset Raw offset from GMT (in milliseconds).
     * @return The time zone ID for all time zones that matches the given raw offset.
     */
    public static String getOffsetZoneId(long rawOffset) {
        // The offset is in milliseconds, e.g. -25200000 for GMT-7.
        return isStreamLine() ? TimeZoneUtilInternal.getOffsetZoneId(rawOffset) :
                com.amazon.ebook.util.unicode.TimeZoneUtil.getOffsetZoneId(rawOffset);
    }

    /**
     * Returns the best time zone ID for all time zones that matches the given raw offset.
     * @param rawOffset Raw offset from GMT (in milliseconds).
     * @param includeTimeZonesWithCountryCodes Passed through to the underlying implementation.
     * @return The time zone ID for all time zones that matches the given raw offset.
     */
    public static String getOffsetZoneId(long rawOffset, boolean includeTimeZonesWithCountryCodes) {
        // The flag is forwarded unchanged to either backend.
        return isStreamLine() ? TimeZoneUtilInternal.getOffsetZoneId(rawOffset, includeTimeZonesWithCountryCodes) :
                com.amazon.ebook.util.unicode.TimeZoneUtil.getOffsetZoneId(rawOffset, includeTimeZonesWithCountryCodes);
    }
}
