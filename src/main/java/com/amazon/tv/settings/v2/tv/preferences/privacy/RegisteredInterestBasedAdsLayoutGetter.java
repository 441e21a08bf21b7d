/*
 * Yields the interest-based ads row only when the device is registered. On an unregistered device
 * it returns an empty Layout, so the privacy list leaves the row out.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class RegisteredInterestBasedAdsLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public RegisteredInterestBasedAdsLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        Layout layout = new Layout();
        this.privacySettingLayout.mInterestBasedSettingLayout.getClass();
        if (Utils.isDeviceRegistered(SettingsApplication.sInstance)) {
            layout.add(this.privacySettingLayout.mInterestBasedSettingLayout.mLayoutGetter);
        }
        return layout;
    }
}
