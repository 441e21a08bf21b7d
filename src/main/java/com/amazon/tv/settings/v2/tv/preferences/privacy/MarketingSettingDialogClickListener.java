/*
 * Handles a button press in the marketing-setting dialog. It writes 0 to the marketing layout's
 * setting handler asynchronously, then reacts to the outcome through an inline callback. It reads
 * that layout's context, handler, getter and metrics helper directly, so the layout must be fully
 * built before a click arrives.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settingslib.Layout;

public final class MarketingSettingDialogClickListener implements DialogInterface.OnClickListener {
    private final MarketingSettingLayout mMarketingSettingLayout;
    private final Layout.Switch mSwitch;

    public MarketingSettingDialogClickListener (final MarketingSettingLayout mMarketingSettingLayout,
            final Layout.Switch mSwitch) {
        this.mMarketingSettingLayout = mMarketingSettingLayout;
        this.mSwitch = mSwitch;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int whichButton) {
        final SettingHandler.UpdateSettingCallback updateSettingCallback = new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                dialog.dismiss();
                Log.i(MarketingSettingLayout.TAG, "updated privacy marketing setting, refresh view");
                mMarketingSettingLayout.mLayoutGetter.refreshView();
                mMarketingSettingLayout.mCevicheMetricsHelper.emitSwitchToggleEvent(mSwitch.mMetricName,
                        "privacy_settings_key", mSwitch.getSwitchState());
            }

            @Override
            public void onUpdateFailed() {
                Log.e(MarketingSettingLayout.TAG, "privacy marketing setting update failed");
            }
        };

        // Sets the marketing setting to 0 through the GUI update mode.
        mMarketingSettingLayout.mSettingHandler.updateSettingAsync(mMarketingSettingLayout.mContext, 0, UpdateMode.GUI, updateSettingCallback);
    }
}
