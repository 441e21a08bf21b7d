/*
 * Handles the result of an HbbTV setting write. On success it asks the shared boolean getter to
 * refresh the view and then records a change metric; on failure it only logs.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settingslib.Layout;

final class HbbTvUpdateCallback implements SettingHandler.UpdateSettingCallback {

    final HbbTvSettingPreference preference;
    final Layout.Switch aSwitch;

    HbbTvUpdateCallback(HbbTvSettingPreference preference, Layout.Switch s) {
        this.preference = preference;
        aSwitch = s;
    }
    @Override
    public void onUpdateSuccess() {
        Log.i(HbbTvSettingPreference.TAG, "updated hbbtv setting, refresh view");
        preference.mHbbTvBooleanGetter.refreshView();

        // The metric value is the switch state read after the refresh, sent as the string "true"
        // or "false".
        aSwitch.recordChangeMetric(preference.mContext, Boolean.toString(aSwitch.getSwitchState()));
    }

    @Override
    public void onUpdateFailed() {
        Log.i(HbbTvSettingPreference.TAG, "hbbtv update failed");
    }
}
