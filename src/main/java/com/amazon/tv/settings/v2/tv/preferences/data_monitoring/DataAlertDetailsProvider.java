/*
 * Supplies the details pane for the data alert entry: each call builds a new fragment wired to the
 * owning layout's handler and core service.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.app.Fragment;

import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.details.DataAlertDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class DataAlertDetailsProvider implements Layout.DetailsProvider {

    private final DataAlertSettingLayout settingLayout;

    public DataAlertDetailsProvider(DataAlertSettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode dataAlertNode, int layoutNodeId) {
        DataAlertDetailsFragment f = new DataAlertDetailsFragment();
        f.mDataAlertAndAppUsageHandler = settingLayout.mDataAlertAndAppUsageHandler;
        // Read at creation time, so the fragment holds whatever mCoreService was then, including
        // null.
        f.mSettingsCoreService = settingLayout.mCoreService;
        return f;
    }
}
