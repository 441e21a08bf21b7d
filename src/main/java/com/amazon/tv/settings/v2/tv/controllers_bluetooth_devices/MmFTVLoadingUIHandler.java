/*
 * Shows device-search progress by switching the loading state of the activity's settings layout
 * fragment on and off.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import com.amazon.tv.settingslib.SettingsLayoutActivity;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class MmFTVLoadingUIHandler implements ILoadingUIInterface {
    /**
     * Lombok generates the constructor taking this activity; its mSettingsLayoutFragment must be
     * non-null whenever either method runs.
     */
    public final SettingsLayoutActivity mActivity;

    @Override
    public void startLoading() {
        mActivity.mSettingsLayoutFragment.showLoading(true);
    }

    @Override
    public void stopLoading() {
        mActivity.mSettingsLayoutFragment.showLoading(false);
    }
}
