/*
 * Details pane for the storage permission. It passes R.string.permission_storage_details to the
 * provider's getPermissionDetails, which adds the app label, and shows the result in a TextDetailsFragment.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class StoragePermissionDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context mContext;

    public StoragePermissionDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Context context = this.mContext;
        // A new fragment is built on each call; nothing is cached between calls, and node and id
        // are ignored.
        return TextDetailsFragment.newInstance(PermissionDetailsProvider.getPermissionDetails(this.permissionDetailsProvider, context, R.string.permission_storage_details));
    }
}
