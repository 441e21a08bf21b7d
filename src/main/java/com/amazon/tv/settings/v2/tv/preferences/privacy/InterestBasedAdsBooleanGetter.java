/*
 * Supplies the switch state by reading the Boolean setting from the handler on each call. The
 * handler must return a non-null value, because booleanValue() is called on it directly.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.tv.settingslib.Layout;

public final class InterestBasedAdsBooleanGetter extends Layout.BooleanGetter {
    public final InterestBasedAdsSettingLayout settingLayout;

    public InterestBasedAdsBooleanGetter(InterestBasedAdsSettingLayout interestBasedAdsSettingLayout) {
        this.settingLayout = interestBasedAdsSettingLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.BooleanGetter
    public final boolean get() {
        return this.settingLayout.mSettingHandler.getSetting(this.settingLayout.mContext).booleanValue();
    }
}
