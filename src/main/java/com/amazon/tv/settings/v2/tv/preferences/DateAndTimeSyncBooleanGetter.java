/*
 * Reports the NTP sync switch state by reading the "ntp_sync_enabled" global setting through the
 * owning preference's helper.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;

/**
 * {@link Layout.BooleanGetter} to provide whether NTP sync is enabled.
 */
public final class DateAndTimeSyncBooleanGetter extends Layout.BooleanGetter {

    public DateAndTimeSyncBooleanGetter(final DateAndTimeSyncPreference dateAndTimeSyncPreference) {
        this.mDateAndTimeSyncPreference = dateAndTimeSyncPreference;
    }

    @Override
    public final boolean get() {
        // Only a stored value of exactly 1 reads as on; any other value, such as 0, shows the
        // switch as off.
        return this.mDateAndTimeSyncPreference.mGlobalSettingsHelper.getInt(1, "ntp_sync_enabled") == 1;
    }

    public final DateAndTimeSyncPreference mDateAndTimeSyncPreference;
}
