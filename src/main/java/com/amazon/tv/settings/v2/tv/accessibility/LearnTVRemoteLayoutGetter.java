/*
 * Builds the learn TV remote layout and checks availability through the owning
 * LearnTVRemoteSettingLayout on every call. When the feature is available, the layout holds one
 * action that fires the shared intent. Otherwise the layout is empty and a warning is logged.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * Creates layout for Learn TV Remote Settings
 */
public final class LearnTVRemoteLayoutGetter extends Layout.LayoutGetter {

    private final LearnTVRemoteSettingLayout settingLayout;
    public LearnTVRemoteLayoutGetter(final LearnTVRemoteSettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public Layout get() {
        final Resources resources = settingLayout.mContext.getResources();
        final Layout layout = new Layout();

        // An unavailable feature still yields a non-null Layout with no items, so callers never
        // receive null from this method.
        if (settingLayout.isLearnTVRemoteAvailable()) {
            final Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1,
                    LearnTVRemoteSettingLayout.INTENT_LEARN_TV_REMOTE, "accessibility_key");
            builder.title(R.string.learn_remote_control_title);
            layout.add(((Layout.Action.Builder) builder.detailsPane(R.string.learn_remote_control_desc)).mAction);
        } else {   // Learn TV Remote is not available, so log a warning.
            Log.w(LearnTVRemoteSettingLayout.TAG, "Learn TV Remote is not available!");
        }

        return layout;
    }
}
