// Stand-in for the platform's com.amazon.ebook.util.unicode.TimeZoneUtil (devices below API 34): answers from the
// app's own ICU-based TimeZoneUtilInternal.
package com.amazon.ebook.util.unicode;

import com.amazon.i18nadapter.internal.timezone.TimeZoneUtilInternal;

public final class TimeZoneUtil {
    private TimeZoneUtil() {
    }

    public static String getExemplarName(final String id) {
        return TimeZoneUtilInternal.getExemplarName(id);
    }

    public static String getOffsetZoneId(final long rawOffset) {
        return TimeZoneUtilInternal.getOffsetZoneId(rawOffset);
    }

    public static String getOffsetZoneId(final long rawOffset, final boolean includeTimeZonesWithCountryCodes) {
        return TimeZoneUtilInternal.getOffsetZoneId(rawOffset, includeTimeZonesWithCountryCodes);
    }
}
