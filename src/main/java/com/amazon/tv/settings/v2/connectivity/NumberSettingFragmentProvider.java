/*
 * Builds the detail fragment for one numeric setting. It reads the setting's current value from
 * the number layout manager and flags whether that value sits at the top or the bottom of the
 * setting's range.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.app.Fragment;

import com.amazon.tv.settings.v2.settingsprovider.NumberLayoutManager;
import com.amazon.tv.settings.v2.settingsprovider.Range;
import com.amazon.tv.settings.v2.settingsprovider.SettingData;
import com.amazon.tv.settings.v2.settingsprovider.SettingDataFragment;
import com.amazon.tv.settingslib.Layout;

public final class NumberSettingFragmentProvider implements Layout.DetailsProvider {
    public final Object data;
    public final Object manager;

    public NumberSettingFragmentProvider(NumberLayoutManager numberLayoutManager, SettingData settingData) {
        this.manager = numberLayoutManager;
        this.data = settingData;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int i) {
        NumberLayoutManager numberLayoutManager = (NumberLayoutManager) this.manager;
        SettingData settingData = (SettingData) this.data;
        String settingId = settingData.getSettingId();
        // Unboxing throws NullPointerException if the manager holds no value for this id. Example:
        // a value of 10 in a range with min 0 and max 10 passes true for the max check and false
        // for the min check.
        int intValue = ((Integer) numberLayoutManager.values.get(settingId)).intValue();
        return SettingDataFragment.newInstance(settingData.getSettingId(), settingData.getDescription(), intValue, intValue == ((Range) numberLayoutManager.rangeMap.get(settingId)).getMax(), intValue == ((Range) numberLayoutManager.rangeMap.get(settingId)).getMin());
    }
}
