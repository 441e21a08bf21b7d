/*
 * Yields the cookie preference row only when cookie consent is supported for the device and region
 * and its feature dependencies are satisfied. The decision is logged on every call, and otherwise
 * an empty Layout is returned. PrivacySettingsLayoutGetter adds this getter only in its default
 * branch, after it has already required a registered device that is not multi-model.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settingslib.Layout;

public final class SupportedCookiePreferenceLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public SupportedCookiePreferenceLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        Layout layout = new Layout();
        CookiePreferenceSettingLayout cookiePreferenceSettingLayout =
                this.privacySettingLayout.mCookiePreferenceSettingLayout;
        Context context = cookiePreferenceSettingLayout.mContext;
        boolean shouldShow = false;
        if (CookieConsentUtils.cookieConsentSupportedForDeviceAndRegion(context)
                && CookieConsentUtils.cookieConsentFeatureDependenciesSatisfied(context)) {
            shouldShow = true;
        }
        Log.i(CookieConsentUtils.TAG, "Will cookie consent privacy settings be shown :" + shouldShow);
        if (shouldShow) {
            layout.add(cookiePreferenceSettingLayout.mLayoutGetter);
        }
        return layout;
    }
}
