/*
 * Reports whether the manage-by-apps header is enabled. It returns true only when the overall
 * state for key 1 equals 2 and at least one allowlisted app is installed; the install check, with
 * its caching side effects, runs only when the state test passes.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.speech.simclient.event.UnboxedEnums;

import com.amazon.tv.settingslib.Layout;

public final class ManageByAppsBooleanGetter extends Layout.BooleanGetter {
    public final ManageByAppsLayout manageByAppsLayout;

    public ManageByAppsBooleanGetter(ManageByAppsLayout manageByAppsLayout) {
        this.manageByAppsLayout = manageByAppsLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.BooleanGetter
    public final boolean get() {
        return UnboxedEnums.equals(this.manageByAppsLayout.mContentSetting.getStateValue(1), 2) && ManageByAppsLayout.hasAllowlistedInstalledApp(this.manageByAppsLayout);
    }
}
