/*
 * Creates the top-level Privacy header, keyed privacy_settings_key, that wraps the whole privacy
 * screen. Its children come from PrivacySettingsLayoutGetter and its enabled state from
 * PrivacySettingsEnabledGetter. It is also tagged with the PRIVACY_SETTINGS intent action. The
 * returned Layout holds only this header.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class PrivacyHeaderLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public PrivacyHeaderLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        Resources resources = privacySettingLayout.mContext.getResources();
        Layout.Header.Builder builder = new Layout.Header.Builder(-1, resources, "privacy_settings_key");
        builder.title(R.string.privacy_settings_title);
        // Multi-model devices get a null details pane; other devices get the
        // privacy_settings_details text. Ceviche events are enabled on the header in the same
        // chain.
        Layout.Header.Builder headerBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) builder.detailsPane(
                privacySettingLayout.mIsMultiModelFTVDevice ? null
                        : privacySettingLayout.mContext.getString(R.string.privacy_settings_details)))
                .enableCevicheEvents(true);
        headerBuilder.intentAction("com.amazon.device.settings.action.PRIVACY_SETTINGS");
        headerBuilder.enabled(privacySettingLayout.mPrivacySettingsEnabledGetter);
        Layout.Header header = headerBuilder.mHeader;
        header.add(privacySettingLayout.mPrivacySettingsLayoutGetter);
        Layout layout = new Layout();
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }
}
