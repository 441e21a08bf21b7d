/*
 * Builds a Layout with a single switch for the broadcast download preference. Its title and detail
 * strings come from resources, and its state getter is the owner's
 * BroadcastDownloadSettingBooleanGetter. The switch state is a getter, not a fixed boolean, so it
 * is re-read from the secure setting whenever the settings library asks for it, not only when this
 * method runs.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class BroadcastDownloadSettingLayoutGetter
    extends Layout.LayoutGetter {
    public final BroadcastDownloadSettingLayout mLayout;

    public BroadcastDownloadSettingLayoutGetter(
            final BroadcastDownloadSettingLayout layout) {
        this.mLayout = layout;
    }

    @Override
    public Layout get() {
        final BroadcastDownloadSettingLayout layout = mLayout;
        final Resources res = layout.mContext.getResources();
        final Layout.BooleanGetter broadcastDownloadSettingEnabledGetter =
            layout.mBroadcastDownloadSettingBooleanGetter;

        final Layout.Switch.Builder switchBuilder =
            new Layout.Switch.Builder(layout.mLayoutNodeId,
                    res, "broadcast_download_setting_key");
        switchBuilder.title(R.string.broadcast_download_setting_title);
        final Layout.Switch.Builder detailsBuilder =
            (Layout.Switch.Builder) switchBuilder.detailsPane(R.string.broadcast_download_setting_desc);
        // Passing the getter object instead of calling get() now keeps the switch in line with
        // later changes to the secure setting.
        detailsBuilder.switchState(broadcastDownloadSettingEnabledGetter);
        final Layout.Switch broadcastDownloadSetting = detailsBuilder.mSwitch;

        // The returned Layout holds only this switch, under the owner's fixed node id.
        final Layout resultLayout = new Layout();
        resultLayout.add(broadcastDownloadSetting);
        return resultLayout;
    }
}
