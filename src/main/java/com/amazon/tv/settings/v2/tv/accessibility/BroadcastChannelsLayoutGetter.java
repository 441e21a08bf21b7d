/*
 * Builds a one-item layout whose single action opens a quick settings screen by explicit package
 * and action, with an extra naming the broadcast channels page. It reads only mContext from the
 * owning BroadcastChannelsSettingLayout. It does not call shouldShowLayout itself, so the caller
 * decides whether the entry is shown.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * Creates layout for Broadcast Channels Settings
 */
public final class BroadcastChannelsLayoutGetter extends Layout.LayoutGetter {
    private final BroadcastChannelsSettingLayout settingLayout;

    public BroadcastChannelsLayoutGetter(final BroadcastChannelsSettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public Layout get() {
        final Resources resources = settingLayout.mContext.getResources();
        // Setting the package limits the intent to that one app, so it resolves there or not at
        // all.
        final Intent intent = new Intent();
        intent.setPackage("com.amazon.tv.quicksettings.ui");
        intent.setAction("com.amazon.tv.quicksettings.ui.action.SETTING_ID_FS");
        intent.putExtra("SETTING_ID", "accessibility_broadcast_channels_main");

        final Layout layout = new Layout();
        final Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, intent,
                "accessibility_broadcast_channels_key");
        builder.title(R.string.broadcast_channels_setting_title);
        layout.add(((Layout.Action.Builder) builder.detailsPane(R.string.broadcast_channels_setting_desc)).mAction);
        return layout;
    }
}
