/*
 * Builds the manage-by-apps header node. The node's enabled state comes from the layout's boolean
 * getter and its details pane from the detail provider. Its children are filled by the apps-list
 * layout getter. The header is then placed as the only entry of the returned layout.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class ManageByAppsLayoutGetter extends Layout.LayoutGetter {
    public final ManageByAppsLayout manageByAppsLayout;

    public ManageByAppsLayoutGetter(ManageByAppsLayout manageByAppsLayout) {
        this.manageByAppsLayout = manageByAppsLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
    public final Layout get() {
        Resources resources = this.manageByAppsLayout.mContext.getResources();
        Layout.Header.Builder builder = new Layout.Header.Builder(this.manageByAppsLayout.mManageByAppsId, resources, "app_share_manage_by_apps");
        builder.title(R.string.manage_by_apps_title);
        builder.enabled(this.manageByAppsLayout.mIsLayoutGreyedOut);
        builder.detailsPane(this.manageByAppsLayout.mManageByAppsDetailProvider);
        Layout.Header header = builder.mHeader;
        header.add(this.manageByAppsLayout.mAppsListLayoutGetter);
        Layout layout = new Layout();
        // The header is added directly to the children list with a null parent, so it sits at the
        // top level of this layout.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }
}
