/*
 * Builds the details pane text for an app's location permission entry. It reads the grant state
 * through the shared provider's permission manager, and the package name and app name through its
 * helper, each time a fragment is created, so the text follows the current state.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

/**
 * Provides details fragments for app permission screen.
 */

final class LocationDetailsProvider implements Layout.DetailsProvider {

    final PermissionDetailsProvider provider;
    final Context context;

    LocationDetailsProvider(PermissionDetailsProvider provider,
            Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode forNode, int forCategoryPosition) {
        // The location group counts as granted when either coarse or fine location is granted, so
        // an app holding only coarse still gets the checked text. Both strings take the app name
        // as their single format argument.
        String text = provider.mRuntimePermissionManager.isPermissionGroupGranted(
                RuntimePermissionManager.PermissionGroup.LOCATION,
                provider.mAppPermissionHelper.mApplicationInfo.packageName)
                ? context.getString(R.string.permission_location_checked_details,
                        provider.mAppPermissionHelper.getAppName())
                : context.getString(R.string.permission_location_unchecked_details,
                        provider.mAppPermissionHelper.getAppName());
        return TextDetailsFragment.newInstance(text);
    }

}
