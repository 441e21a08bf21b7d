/*
 * Builds a one-item layout. Its single action opens a SyncActivity in another package, named
 * explicitly by package and class. The action carries the AVLS tuning title and uses the host
 * activity's AVLS tuning details provider.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.Action;
import com.amazon.tv.settingslib.Layout.LayoutGetter;

/**
 * Layout getter for creating a Layout Path for Avls Tuning
 */
public class AvlsTuningLayoutGetter extends LayoutGetter {

    private final HomeTheaterActivity homeTheaterActivity;

    public AvlsTuningLayoutGetter(final HomeTheaterActivity act) {
        homeTheaterActivity = act;
    }

    @Override
    public Layout get() {
        Intent intent = new Intent();
        // The component is named explicitly, so no intent resolution takes place. If that package
        // is not installed, starting this intent throws ActivityNotFoundException.
        intent.setClassName("com.amazon.avls.experience", "com.amazon.avls.experience.SyncActivity");
        HomeTheaterActivity ha = homeTheaterActivity;
        final Resources resources = ha.getResources();
        final Layout layout = new Layout();
        // avls tuning action item
        Action.Builder builder = new Action.Builder(resources, -1, intent, "home_theater_avls_tuning_key");

        builder.title(R.string.home_theater_avls_tuning_title);
        builder.detailsPane(ha.mAvlsTuningDetailsProvider);
        layout.add(builder.mAction);
        return layout;
    }
}
