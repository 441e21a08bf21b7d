/*
 * Builds a layout with a single switch for the still watching setting. The switch uses the owning
 * layout's node id, the key "still_watching_key", and a title and details text from resources.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * Builds the still watching switch layout
 */
public final class StillWatchingLayoutGetter extends Layout.LayoutGetter {
    public final StillWatchingSettingLayout settingLayout;

    public StillWatchingLayoutGetter(final StillWatchingSettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public final Layout get() {
        final Resources res = settingLayout.mContext.getResources();
        final Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(settingLayout.mLayoutNodeId,
                res, "still_watching_key");
        switchBuilder.title(R.string.still_watching_title);
        final Layout.Switch.Builder detailsBuilder
                = (Layout.Switch.Builder) switchBuilder.detailsPane(R.string.still_watching_description);
        detailsBuilder.switchState(settingLayout.mStillWatchingBooleanGetter);
        final Layout layout = new Layout();
        layout.add(detailsBuilder.mSwitch);
        return layout;
    }
}
