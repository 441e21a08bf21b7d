/*
 * Details pane for the location permission. It formats R.string.permission_location_details with
 * the app's label through the provider's getPermissionDetails and wraps the text in a TextDetailsFragment.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class LocationPermissionDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context mContext;

    public LocationPermissionDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Context context = this.mContext;
        // The node and id are not consulted, so every location entry shows the same text for a
        // given app.
        return TextDetailsFragment.newInstance(PermissionDetailsProvider.getPermissionDetails(this.permissionDetailsProvider, context, R.string.permission_location_details));
    }
}
