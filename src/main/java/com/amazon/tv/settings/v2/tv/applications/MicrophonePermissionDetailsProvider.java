/*
 * Details pane for the microphone permission. It turns R.string.permission_microphone_details and
 * the app label into text through getPermissionDetails, and it returns a TextDetailsFragment.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class MicrophonePermissionDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context mContext;

    public MicrophonePermissionDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Context context = this.mContext;
        // Each call builds a fresh fragment, and the node and id arguments play no part in the
        // text.
        return TextDetailsFragment.newInstance(PermissionDetailsProvider.getPermissionDetails(this.permissionDetailsProvider, context, R.string.permission_microphone_details));
    }
}
