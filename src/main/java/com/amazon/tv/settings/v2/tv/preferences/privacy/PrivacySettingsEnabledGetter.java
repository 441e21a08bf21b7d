/*
 * Decides whether the Privacy header is enabled. On build version 34 or later, or when the PACT
 * consent apk experience applies, it follows the last known internet state; otherwise it returns
 * true.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class PrivacySettingsEnabledGetter extends Layout.BooleanGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public PrivacySettingsEnabledGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final boolean get() {
        // The PACT based experiences need network access
        if (Utils.isBuildVersion34orLater() || Utils.shouldUsePactAndConsentApkBasedExperience(
                this.privacySettingLayout.mContext)) {
            return SettingsApplication.sInstance.mNetworkManager.isInternetLastKnownUp();
        }
        return true;
    }
}
