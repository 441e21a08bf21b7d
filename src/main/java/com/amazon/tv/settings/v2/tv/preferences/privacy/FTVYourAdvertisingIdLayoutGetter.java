/*
 * Builds the single status row for the advertising-ID entry on devices that are not multi-model.
 * The status is keyed your_advertising_id_key, its title switches to the reset string when the
 * hybrid ad-ID feature is supported, and its details pane is the shared
 * YourAdvertisingIdDetailsProvider held by PrivacySettingLayout.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class FTVYourAdvertisingIdLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public FTVYourAdvertisingIdLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        Resources resources =
                privacySettingLayout.mContext.getResources();
        Layout.Status.Builder builder = new Layout.Status.Builder(
                resources, "your_advertising_id_key");
        // Default title, replaced below only when the hybrid ad-ID check passes.
        int titleRes = R.string.advertising_title;
        if (Utils.isHybridAdIdFeatureSupported(
                privacySettingLayout.mContext)) {
            titleRes = R.string.advertisement_reset_string;
        }
        builder.title(titleRes);
        builder.detailsPane(
                privacySettingLayout.mYourAdvertisingIdDetailsProvider);
        Layout layout = new Layout();
        // Only the built Status goes into a fresh Layout, so each get() call returns a new one-row
        // tree.
        layout.add(builder.mStatus);
        return layout;
    }
}
