/*
 * Handles the result of a marketing switch update. On success it refreshes the marketing layout
 * and records the change in two metric systems, and on failure it only logs.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class MarketingSwitchUpdateCallback implements SettingHandler.UpdateSettingCallback {
    private final MarketingSettingLayout mMarketingSettingLayout;
    private final Layout.Switch mSwitch;

    public MarketingSwitchUpdateCallback (final MarketingSettingLayout mMarketingSettingLayout,
            final Layout.Switch mSwitch)
    {
        this.mMarketingSettingLayout = mMarketingSettingLayout;
        this.mSwitch = mSwitch;
    }

    @Override
    public void onUpdateSuccess() {
        Log.i(MarketingSettingLayout.TAG, "updated privacy marketing setting, refresh view");
        mMarketingSettingLayout.mLayoutGetter.refreshView();
        // Old and new values come from the switch state read after the refresh. If it now reads
        // true, the change is logged as OFF to ON, and false gives ON to OFF.
        MinervaMetricHelper.recordChangeMetric(mMarketingSettingLayout.mContext,
                "5f68roj5", "hc70/2/02330400",
                (mSwitch.getSwitchState() ? "OFF" : "ON") ,
                (mSwitch.getSwitchState() ? "ON" : "OFF"),
                "prefSelectionType", mSwitch.mMetricName,
                "prefSelectionCounter");
        mMarketingSettingLayout.mCevicheMetricsHelper.emitSwitchToggleEvent(mSwitch.mMetricName,
                "privacy_settings_key", mSwitch.getSwitchState());
    }

    @Override
    public void onUpdateFailed() {
        // Failure leaves the view and metrics untouched.
        Log.i(MarketingSettingLayout.TAG, "privacy marketing setting update failed");
    }
}
