/*
 * Builds the top-level security settings entry, a header row keyed "security_settings_key" with
 * title and description strings, which launches the security settings intent action and carries
 * the child getter from SecuritySettingsLayout. Each get call builds a fresh header and returns it
 * as the only child of a new Layout, with Ceviche events enabled on the builder.
 */
package com.amazon.tv.settings.v2.tv.preferences.security;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.google.common.collect.LayoutBuilders;

public final class SecuritySettingsHeaderLayoutGetter extends Layout.LayoutGetter {
    private final SecuritySettingsLayout settingsLayout;

    public SecuritySettingsHeaderLayoutGetter(final SecuritySettingsLayout settingsLayout) {
        this.settingsLayout = settingsLayout;
    }

    @Override
    public final Layout get() {
        // Security settings header row with its child settings.
        Layout.Header.Builder builder = (Layout.Header.Builder) LayoutBuilders.headerBuilder(-1,
            this.settingsLayout.mContext.getResources(), "security_settings_key",
            R.string.security_settings_title, R.string.security_settings_desc)
            .enableCevicheEvents(true);
        builder.intentAction("com.amazon.device.settings.action.SECURITY_SETTINGS");
        Layout.Header securitySettingsHeader = builder.mHeader;
        securitySettingsHeader.add(this.settingsLayout.mSecuritySettingsLayoutGetter);
        Layout layout = new Layout();
        // The header is the root node of the returned layout, so its parent is cleared before it
        // is placed straight into the root's child list.
        securitySettingsHeader.mParent = null;
        layout.mChildren.add(securitySettingsHeader);
        return layout;
    }
}
