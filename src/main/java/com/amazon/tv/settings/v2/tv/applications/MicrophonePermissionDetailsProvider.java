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
    public final PermissionDetailsProvider this$0;
    public final Context val$mContext;

    public MicrophonePermissionDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.this$0 = provider;
        this.val$mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Context context = this.val$mContext;
        // Each call builds a fresh fragment, and the node and id arguments play no part in the
        // text.
        return TextDetailsFragment.newInstance(PermissionDetailsProvider.getPermissionDetails(this.this$0, context, R.string.permission_microphone_details));
    }
}
