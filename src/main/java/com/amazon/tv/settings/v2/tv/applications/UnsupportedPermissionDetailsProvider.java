/*
 * Details pane for permissions that are not supported. It always shows the same fixed message,
 * whatever node or id is passed, and needs only a Context, not the provider.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class UnsupportedPermissionDetailsProvider implements Layout.DetailsProvider {
    public final Context mContext;

    public UnsupportedPermissionDetailsProvider(Context context) {
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        return TextDetailsFragment.newInstance(this.mContext.getString(R.string.permission_not_supported_details));
    }
}
