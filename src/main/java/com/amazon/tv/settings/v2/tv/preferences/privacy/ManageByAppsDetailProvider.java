/*
 * Picks the manage-by-apps details text using the same two conditions as the header's enabled
 * state. A state other than 2 gives the share-app-null text, state 2 with no allowlisted installed
 * app gives the no-apps text, and otherwise the normal description is used. The text is passed
 * through the static field sText, which must be set before each fragment is created.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.speech.simclient.event.UnboxedEnums;

import android.app.Fragment;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.details.ManageByAppsDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class ManageByAppsDetailProvider implements Layout.DetailsProvider {
    public final ManageByAppsLayout manageByAppsLayout;

    public ManageByAppsDetailProvider(ManageByAppsLayout manageByAppsLayout) {
        this.manageByAppsLayout = manageByAppsLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int i) {
        if (UnboxedEnums.equals(this.manageByAppsLayout.mContentSetting.getStateValue(1), 2)) {
            if (ManageByAppsLayout.hasAllowlistedInstalledApp(this.manageByAppsLayout)) {
                ManageByAppsDetailsFragment.sText = R.string.manage_by_apps_desc;
                return new ManageByAppsDetailsFragment();
            }
            ManageByAppsDetailsFragment.sText = R.string.manage_by_apps_desc_when_no_apps_installed;
            return new ManageByAppsDetailsFragment();
        }
        ManageByAppsDetailsFragment.sText = R.string.manage_by_apps_desc_when_share_app_null;
        return new ManageByAppsDetailsFragment();
    }
}
