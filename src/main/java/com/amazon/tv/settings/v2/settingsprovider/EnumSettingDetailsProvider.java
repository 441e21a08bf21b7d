/*
 * Builds the details fragment of an enum setting from the SettingData it was made with.
 */
package com.amazon.tv.settings.v2.settingsprovider;

import android.app.Fragment;

import com.amazon.tv.settingslib.Layout;

/**
 * Details pane of an enum setting: its description, no value row.
 */
public final class EnumSettingDetailsProvider implements Layout.DetailsProvider {
    public final SettingData settingData;

    public EnumSettingDetailsProvider(SettingData settingData) {
        this.settingData = settingData;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int i) {
        // The layout node and index are not used, so every call builds a fragment with the same
        // arguments: this setting's id and description, 0, and both flags true.
        return SettingDataFragment.newInstance(settingData.getSettingId(), settingData.getDescription(), 0, true, true);
    }
}
