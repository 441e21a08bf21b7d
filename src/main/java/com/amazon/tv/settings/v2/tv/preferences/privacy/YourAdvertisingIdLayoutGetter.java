/*
 * Chooses the advertising-ID entry for the privacy list. It returns an empty layout unless the
 * device is registered and the interest-based ads getter reports true. Multi-model devices then
 * get the MM getter, with its reset action and possibly the ID info, and other devices get the FTV
 * status row.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class YourAdvertisingIdLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public YourAdvertisingIdLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        Layout layout = new Layout();
        this.privacySettingLayout.mInterestBasedSettingLayout.getClass();
        if (Utils.isDeviceRegistered(SettingsApplication.sInstance)
                && this.privacySettingLayout.mInterestBasedSettingLayout.mInterestBasedAdsBooleanGetter.get()) {
            layout.add(
                    this.privacySettingLayout.mIsMultiModelFTVDevice
                            ? this.privacySettingLayout.mMMYourAdvertisingIdLayoutGetter : this.privacySettingLayout.mFTVYourAdvertisingIdLayoutGetter);
        }
        return layout;
    }
}
