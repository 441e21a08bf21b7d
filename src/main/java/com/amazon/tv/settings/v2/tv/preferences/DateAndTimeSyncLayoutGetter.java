/*
 * Builds a one-item layout holding the date and time sync switch. The switch takes its state from
 * the preference's boolean getter and its title and details pane from string resources.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * {@link Layout.LayoutGetter} to provide the layout of the date and time sync screen.
 */
public final class DateAndTimeSyncLayoutGetter extends Layout.LayoutGetter {

    public DateAndTimeSyncLayoutGetter(final DateAndTimeSyncPreference dateAndTimeSyncPreference) {
        this.mDateAndTimeSyncPreference = dateAndTimeSyncPreference;
    }

    @Override
    public final Layout get() {
        final Resources res = this.mDateAndTimeSyncPreference.mContext.getResources();
        final Layout layout = new Layout();
        final Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(10, res, "date_and_time_sync_key");
        switchBuilder.title(R.string.date_and_time_sync_title);
        // The shared getter is handed over rather than a fixed boolean;
        // DateAndTimeSyncPreference's update callback calls refreshView on this same getter.
        switchBuilder.switchState(this.mDateAndTimeSyncPreference.mDateAndTimeSyncBooleanGetter);
        // detailsPane returns the base builder type, hence the cast back to Switch.Builder before
        // the built switch is taken from mSwitch.
        final Layout.Switch dateAndTimeSyncSwitch =
                ((Layout.Switch.Builder) switchBuilder.detailsPane(R.string.date_and_time_sync_details)).mSwitch;
        layout.add(dateAndTimeSyncSwitch);
        return layout;
    }

    public final DateAndTimeSyncPreference mDateAndTimeSyncPreference;
}
