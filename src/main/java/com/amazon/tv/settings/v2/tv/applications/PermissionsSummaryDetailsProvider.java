/*
 * Details pane for the permissions summary. It shows one fixed message when the app requests no
 * permissions and another when it requests any, and it ignores the node and id it is given.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

import java.util.HashSet;

public final class PermissionsSummaryDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context mContext;

    public PermissionsSummaryDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        int requestedPermCount;
        // Copying into a HashSet cannot change emptiness, so the choice depends only on whether
        // the requested list has any entry. The variable holds a string resource id, not a count.
        if (new HashSet<>(this.permissionDetailsProvider.mAppPermissionHelper.mRequestedPermissionList).isEmpty()) {
            requestedPermCount = R.string.permission_not_required_text;
        } else {
            requestedPermCount = R.string.manage_permissions_text;
        }
        return TextDetailsFragment.newInstance(this.mContext.getString(requestedPermCount));
    }
}
