/*
 * Supplies the details pane text for an app's permissions entry, choosing between two strings by
 * whether the app requests any permissions at all.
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

final class PermissionRequiredDetailsProvider implements Layout.DetailsProvider {

    final PermissionDetailsProvider provider;
    final Context context;

    PermissionRequiredDetailsProvider(PermissionDetailsProvider provider,
            Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode forNode, int forCategoryPosition) {
        // An empty requested-permissions list picks the not-required text, and a single entry is
        // enough to switch to the manage-permissions text. The node and category position are
        // ignored, so every node gets the same fragment.
        String text = provider.mAppPermissionHelper.getRequestedPermissionsList().isEmpty()
                ? context.getString(R.string.permission_not_required_text)
                : context.getString(R.string.manage_permissions_text);
        return TextDetailsFragment.newInstance(text);
    }

}
