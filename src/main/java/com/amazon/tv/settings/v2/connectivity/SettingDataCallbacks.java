/*
 * One held object serves two unrelated callbacks, and each method casts it to a different type.
 * The details provider needs a SettingData; the policy callback needs a
 * SettingsDisplayAndSoundsSearchHintProvider.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.app.Fragment;

import com.amazon.tv.settings.v2.profile.DeviceProfile;
import com.amazon.tv.settings.v2.search.providers.SettingsDisplayAndSoundsSearchHintProvider;
import com.amazon.tv.settings.v2.settingsprovider.SettingData;
import com.amazon.tv.settings.v2.settingsprovider.SettingDataFragment;
import com.amazon.tv.settingslib.Layout;

import java.util.Arrays;
import java.util.HashSet;

public final class SettingDataCallbacks implements Layout.DetailsProvider, DeviceProfile.PolicyValueCallback {
    public final Object value;

    public SettingDataCallbacks(Object value) {
        this.value = value;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int i) {
        SettingData settingData = (SettingData) this.value;
        // Passes value 0 with both range flags true, whatever the setting holds.
        return SettingDataFragment.newInstance(settingData.getSettingId(), settingData.getDescription(), 0, true, true);
    }

    @Override
    public void onFetchCompleted(String unsupportedFeatures) {
        SettingsDisplayAndSoundsSearchHintProvider settingsDisplayAndSoundsSearchHintProvider = (SettingsDisplayAndSoundsSearchHintProvider) this.value;
        String tag = SettingsDisplayAndSoundsSearchHintProvider.TAG;
        // A null or empty answer leaves the provider's previous set untouched. Example: "a,b,a"
        // yields {"a", "b"}. Parts are not trimmed, so "a, b" yields " b" with its leading space.
        if (unsupportedFeatures != null && !unsupportedFeatures.isEmpty()) {
            settingsDisplayAndSoundsSearchHintProvider.mUnsupportedFeatureSet = new HashSet(Arrays.asList(unsupportedFeatures.split(",")));
        }
    }
}
