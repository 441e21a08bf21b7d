/*
 * Builds the details pane text for an app's storage permission entry. It reads the grant state
 * through the shared provider's permission manager, and the package name and app name through its
 * helper, each time a fragment is created.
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

final class StorageDetailsProvider implements Layout.DetailsProvider {

    final PermissionDetailsProvider provider;
    final Context context;

    StorageDetailsProvider(PermissionDetailsProvider provider,
            Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode forNode, int forCategoryPosition) {
        // The storage group counts as granted when either read or write external storage is
        // granted, so holding only one of them still picks the checked text. Both strings take the
        // app name as their format argument.
        String text = provider.mRuntimePermissionManager.isPermissionGroupGranted(
                RuntimePermissionManager.PermissionGroup.STORAGE,
                provider.mAppPermissionHelper.mApplicationInfo.packageName)
                ? context.getString(R.string.permission_storage_checked_details,
                        provider.mAppPermissionHelper.getAppName())
                : context.getString(R.string.permission_storage_unchecked_details,
                        provider.mAppPermissionHelper.getAppName());
        return TextDetailsFragment.newInstance(text);
    }

}
