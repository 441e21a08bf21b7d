/*
 * Details pane for the photos-and-media and external-storage choices. The id of the option picks
 * the description, and two of the descriptions name the app by its label.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class StorageAccessDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context context;

    public StorageAccessDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.context = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Layout.SelectionGroup group = (Layout.SelectionGroup) node;
        String permissionDetails;
        // 2003 gives the deny text and 2002 the allow text, both formatted with the app label.
        // 2001 gives the manage-external-storage text, which takes no argument. Any other id goes
        // to the default branch.
        switch (id) {
            case 2003:
                AppPermissionHelper appPermissionHelper = this.permissionDetailsProvider.mAppPermissionHelper;
                permissionDetails = this.context.getString(R.string.deny_access_photos_media_description, (String) appPermissionHelper.mApplicationInfo.loadLabel(appPermissionHelper.mPackageManager));
                break;
            case 2001:
                permissionDetails = this.context.getString(R.string.allow_manage_external_storage_description);
                break;
            case 2002:
                AppPermissionHelper appPermissionHelper2 = this.permissionDetailsProvider.mAppPermissionHelper;
                permissionDetails = this.context.getString(R.string.allow_access_photos_media_description, (String) appPermissionHelper2.mApplicationInfo.loadLabel(appPermissionHelper2.mPackageManager));
                break;
            default:
                permissionDetails = "";
                break;
        }
        return TextDetailsFragment.newInstance(permissionDetails);
    }
}
