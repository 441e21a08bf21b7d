/*
 * Builds the hearing aid settings Layout from its owning HearingAidLayout, using only that owner's
 * context.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;

public final class HearingAidLayoutGetter extends Layout.LayoutGetter {

    public final HearingAidLayout mLayout;

    public HearingAidLayoutGetter(final HearingAidLayout layout) {
        mLayout = layout;
    }

    @Override
    public Layout get() {
        // Each call builds a new Layout with one action keyed hearing_aid_key, whose title and
        // details pane come from string resources and which has Ceviche events enabled. The
        // owner's context is read at call time, so it must be set by then.
        final Resources res = mLayout.mContext.getResources();
        final Layout.Action action = ((Layout.Action.Builder) ((Layout.Action.Builder)
                UtilsCallbacks.createActionBuilder(res,
                                                  -1,
                                                  10,
                                                  "hearing_aid_key",
                                                  R.string.hearing_aid_app_title)
            .enableCevicheEvents(true))
            .detailsPane(R.string.hearing_aid_app_details))
            .mAction;

        final Layout layout = new Layout();
        layout.add(action);
        return layout;
    }
}
