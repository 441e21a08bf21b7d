// Stand-in for the platform's com.amazon.ebook.util.time.TimeZoneGroup (the time-zone groups of devices below
// API 34). It serves the same groups as the app's own ICU-based TimeZoneGroupInternal.
package com.amazon.ebook.util.time;

import com.amazon.i18nadapter.internal.timezone.TimeZoneGroupInternal;

import java.util.Locale;
import java.util.TimeZone;

public final class TimeZoneGroup {
    private final TimeZoneGroupInternal mGroup;

    private TimeZoneGroup(final TimeZoneGroupInternal group) {
        mGroup = group;
    }

    public static TimeZoneGroup[] getAvailableGroups() {
        final TimeZoneGroupInternal[] groups = TimeZoneGroupInternal.getAvailableGroups();
        final TimeZoneGroup[] result = new TimeZoneGroup[groups.length];
        for (int i = 0; i < groups.length; i++) {
            result[i] = new TimeZoneGroup(groups[i]);
        }
        return result;
    }

    public String getDisplayName() {
        return mGroup.getDisplayName();
    }

    public String getDisplayName(final Locale locale) {
        return mGroup.getDisplayName(locale);
    }

    public TimeZoneGroupInternal.GroupId getGroupId() {
        return mGroup.getGroupId();
    }

    public String[] getRepresentativeTimeZoneIds() {
        return mGroup.getRepresentativeTimeZoneIds();
    }

    public boolean isMember(final TimeZone timeZone) {
        return mGroup.isMember(timeZone);
    }

    public boolean isMember(final String id) {
        return mGroup.isMember(id);
    }
}
