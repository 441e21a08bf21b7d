package com.amazon.tv.settings.v2.settingsprovider;

import android.app.Fragment;

import com.amazon.tv.settingslib.Layout;

/**
 * Details pane of an enum setting: its description, no value row.
 */
public final class EnumLayoutManager$$ExternalSyntheticLambda0 implements Layout.DetailsProvider {
    public final SettingData f$0;

    public EnumLayoutManager$$ExternalSyntheticLambda0(SettingData settingData) {
        f$0 = settingData;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int i) {
        return SettingDataFragment.newInstance(f$0.getSettingId(), f$0.getDescription(), 0, true, true);
    }
}
