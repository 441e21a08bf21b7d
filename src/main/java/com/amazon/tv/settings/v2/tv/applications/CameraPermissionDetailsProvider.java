/*
 * Details pane for the camera permission. It formats R.string.permission_camera_details with the
 * app label via getPermissionDetails and shows the result in a TextDetailsFragment.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class CameraPermissionDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context mContext;

    public CameraPermissionDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Context context = this.mContext;
        // The same text comes back whatever node or id is passed, since only the context and the
        // provider are used.
        return TextDetailsFragment.newInstance(PermissionDetailsProvider.getPermissionDetails(this.permissionDetailsProvider, context, R.string.permission_camera_details));
    }
}
