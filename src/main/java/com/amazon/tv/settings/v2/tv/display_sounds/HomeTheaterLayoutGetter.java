/*
 * Builds the top-level home theater layout: one header with the display-and-sound icon and title,
 * a separate header title and an intent action. Its children are the gaming mode, volume control
 * and AVLS tuning sub-getters, in that order.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutGetter;

/**
 * Provides a settings Layout with Home Theater controls.
 */
public final class HomeTheaterLayoutGetter extends LayoutGetter {
    private final HomeTheaterActivity homeTheaterActivity;

    /**
     * Sub-layout getter for creating a Layout Path for Home Theater headers.
     * @param act host activity
     */
    public HomeTheaterLayoutGetter(final HomeTheaterActivity act) {
        homeTheaterActivity = act;
    }

    @Override
    public Layout get() {
        HomeTheaterActivity ha = homeTheaterActivity;
        final Resources resources = ha.getResources();
        final Layout layout = new Layout();
        Header.Builder builder = new Header.Builder(-1, resources, "home_theater_tuple_key");
        builder.icon(R.drawable.icon_display_and_sound);
        builder.title(R.string.display_and_sounds_card);
        String title = resources.getString(R.string.home_theater_title);
        // The appearance's header title uses home_theater_title, which differs from the item title
        // display_and_sounds_card set above.
        builder.mHeader.mAppearance.mHeaderTitle = title;
        builder.intentAction("com.amazon.device.settings.action.HOME_THEATER_TUPLE");
        Header homeTheaterHeader = builder.mHeader;

        // gaming mode header item
        homeTheaterHeader.add(ha.mGamingModeLayoutGetter = new GamingModeLayoutGetter(homeTheaterActivity));

        // volume control header item
        ha.mVolumeControlLayoutGetter = new VolumeControlLayoutGetter(homeTheaterActivity);
        homeTheaterHeader.add(ha.mVolumeControlLayoutGetter);

        // Each sub-getter is created anew on every get() and stored on the activity, which is what
        // lets HomeTheaterActivity refresh these sections later. Until the first get(), those
        // fields are null.
        ha.mAvlsTuningLayoutGetter = new AvlsTuningLayoutGetter(homeTheaterActivity);
        homeTheaterHeader.add(ha.mAvlsTuningLayoutGetter);

        homeTheaterHeader.mParent = null;
        layout.mChildren.add(homeTheaterHeader);
        return layout;
    }
}
