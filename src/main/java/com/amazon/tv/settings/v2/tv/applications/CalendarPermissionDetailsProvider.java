/*
 * Details pane for the calendar permission. It builds its text from
 * R.string.permission_calendar_details and the app label through getPermissionDetails, then wraps it in a
 * TextDetailsFragment.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class CalendarPermissionDetailsProvider implements Layout.DetailsProvider {
    public final PermissionDetailsProvider permissionDetailsProvider;
    public final Context mContext;

    public CalendarPermissionDetailsProvider(PermissionDetailsProvider provider, Context context) {
        this.permissionDetailsProvider = provider;
        this.mContext = context;
    }

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        Context context = this.mContext;
        // The label is loaded through the package manager on every call, so the app's current
        // label is the one shown.
        return TextDetailsFragment.newInstance(PermissionDetailsProvider.getPermissionDetails(this.permissionDetailsProvider, context, R.string.permission_calendar_details));
    }
}
