/*
 * Builds the details pane text for an app's camera permission entry. It reads the grant state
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

final class CameraDetailsProvider implements Layout.DetailsProvider {

    final PermissionDetailsProvider provider;
    final Context context;

    CameraDetailsProvider(PermissionDetailsProvider provider,
            Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode forNode, int forCategoryPosition) {
        // The camera group maps to the single CAMERA permission, so the checked text appears
        // exactly when that permission is granted. Both strings take the app name as their format
        // argument.
        String text = provider.mRuntimePermissionManager.isPermissionGroupGranted(
                RuntimePermissionManager.PermissionGroup.CAMERA,
                provider.mAppPermissionHelper.mApplicationInfo.packageName)
                ? context.getString(R.string.permission_camera_checked_details,
                        provider.mAppPermissionHelper.getAppName())
                : context.getString(R.string.permission_camera_unchecked_details,
                        provider.mAppPermissionHelper.getAppName());
        return TextDetailsFragment.newInstance(text);
    }

}
