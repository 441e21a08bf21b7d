package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.speech.simclient.event.UnboxedEnums;

import com.amazon.tv.settingslib.Layout;

/**
 * The header is enabled only when the overall share state equals 2 and an allowlisted app is
 * installed.
 */
public final class ManageByAppsBooleanGetter extends Layout.BooleanGetter {
    public final ManageByAppsLayout this$0;

    public ManageByAppsBooleanGetter(ManageByAppsLayout manageByAppsLayout) {
        this.this$0 = manageByAppsLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.BooleanGetter
    public final boolean get() {
        // Short-circuit order keeps the installed-apps scan from running when sharing is not in
        // state 2.
        return UnboxedEnums.equals(this.this$0.mContentSetting.getStateValue(1), 2) && ManageByAppsLayout.hasAllowlistedInstalledApp(this.this$0);
    }
}
