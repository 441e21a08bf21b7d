/*
 * Wraps either of two time zone group implementations behind one API, so callers need not know
 * which backend is active. Each constructor sets only its own field. Every method forwards to the
 * internal group when it is non-null, and otherwise to the ebook group.
 */
package com.amazon.i18nadapter;

import com.amazon.i18nadapter.internal.timezone.TimeZoneGroupInternal;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneGroup {

    /**
     * Set only by the first constructor; when non-null it takes precedence over tzGroup in every
     * method.
     */
    private TimeZoneGroupInternal tzGroupInternal;
    private com.amazon.ebook.util.time.TimeZoneGroup tzGroup;

    public  TimeZoneGroup(TimeZoneGroupInternal timeZoneGroupInternal) {
        tzGroupInternal = timeZoneGroupInternal;
    }

    public  TimeZoneGroup(com.amazon.ebook.util.time.TimeZoneGroup timeZoneGroup) {
        tzGroup = timeZoneGroup;
    }

    public String getDisplayName() {
        return tzGroupInternal != null ? tzGroupInternal.getDisplayName() : tzGroup.getDisplayName();
    }
    public int getGroupIdOrdinal() {
        // Returns the backend enum's position rather than its name, so the value follows that
        // backend's declaration order.
        return tzGroupInternal != null ? tzGroupInternal.getGroupId().ordinal() : tzGroup.getGroupId().ordinal();
    }

    public String[] getRepresentativeTimeZoneIds() {
        return tzGroupInternal != null ? tzGroupInternal.getRepresentativeTimeZoneIds() : tzGroup.getRepresentativeTimeZoneIds();
    }

    public boolean isMember(TimeZone timeZone) {
        return tzGroupInternal != null ? tzGroupInternal.isMember(timeZone) : tzGroup.isMember(timeZone);
    }

    public String getDisplayName(Locale locale) {
        return tzGroupInternal != null ? tzGroupInternal.getDisplayName(locale) : tzGroup.getDisplayName(locale);
    }

    public boolean isMember(String id) {
        return tzGroupInternal != null ? tzGroupInternal.isMember(id) : tzGroup.isMember(id);
    }
}
