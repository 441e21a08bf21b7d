/*
 * Builds the layout for the sync-recent-content screen: a single switch identified by the
 * preference's node id, with a title, a details pane and a state getter. The description appears
 * only on multi-model devices; on other devices a null literal is passed.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class SyncRecentContentLayoutGetter extends Layout.LayoutGetter {
    public final SyncRecentContentPreference mPreference;

    public SyncRecentContentLayoutGetter(SyncRecentContentPreference preference) {
        this.mPreference = preference;
    }

    @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
    public final Layout get() {
        Layout layout = new Layout();
        Resources resources = this.mPreference.mContext.getResources();
        Layout.Switch.Builder builder = new Layout.Switch.Builder(this.mPreference.mNodeId, resources, "sync_recent_content");
        builder.title(R.string.sync_recent_content_title);
        Layout.Switch.Builder detailsBuilder = (Layout.Switch.Builder) builder.detailsPane(R.string.sync_recent_content_description);
        // The description is only shown on multi-model devices
        String description = this.mPreference.mIsMultiModelFTVDevice
                ? this.mPreference.mContext.getString(R.string.sync_recent_content_description) : null;
        detailsBuilder.mSwitch.mAppearance.mDescriptionGetter = new Layout.LiteralStringGetter(description);
        // The state comes from the preference's shared boolean getter, which reads the setting
        // handler rather than a value fixed when the layout is built.
        detailsBuilder.switchState(this.mPreference.mSyncRecentContentBooleanGetter);
        layout.add(detailsBuilder.mSwitch);
        return layout;
    }
}
