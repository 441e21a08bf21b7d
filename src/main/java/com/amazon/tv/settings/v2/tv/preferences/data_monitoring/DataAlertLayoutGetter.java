/*
 * Builds a one-entry layout for the data alert setting. Its action title depends on whether an
 * alert is already set up, and its details pane is the owning layout's provider.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settingslib.Layout;

public final class DataAlertLayoutGetter extends Layout.LayoutGetter {

    private final DataAlertSettingLayout settingLayout;

    public DataAlertLayoutGetter(DataAlertSettingLayout settingLayout) {
        super();
        this.settingLayout = settingLayout;
    }

    @Override
    public Layout get() {
        Layout layout = new Layout();
        int priority = -1;
        final Context context = settingLayout.mContext;
        final Resources res = context.getResources();
        String title = null;
        // The default title is used when the core service is null, reports no alert, or the remote
        // check fails; a RemoteException is logged and not rethrown.
        try {
            if (settingLayout.mCoreService != null && settingLayout.mCoreService.isDataAlertSetup()) {
                title = context
                    .getString(com.amazon.tv.settings.v2.R.string.data_monitoring_data_alert_change_settings_title);
            }
        } catch (RemoteException e) {
            Log.e(DataAlertSettingLayout.TAG, "Unable to check data alert setup status", e);
        }
        if (title == null) {
            title = context.getString(com.amazon.tv.settings.v2.R.string.data_alert_settings_pref_title);
        }
        // The action takes the owning layout's node id, and its details provider builds a fresh
        // fragment on each request.
        layout.add(
            new Layout.Action.Builder(res, priority, settingLayout.mLayoutNodeId, "data_alert_key")
                    .title(title)
                    .detailsPane(settingLayout.mDataAlertDetailsProvider)
                    .build());
        return layout;
    }
}
