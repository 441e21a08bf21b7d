/*
 * Holds the high contrast text setting handler and the application context that its layout getter
 * and boolean getter both read. onSwitchSelected writes the opposite of the switch's current state
 * through the handler asynchronously. On success it refreshes the boolean getter's view and
 * records a change metric; on failure it only logs.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import lombok.NonNull;

/**
 * This is used for rendering the high contrast text setting layout. A high contrast text setting is
 * a boolean value (on/off) setting.
 */
public final class HighContrastTextOption {

    public static final String TAG = Utils.getSafeTag("HighContrastTextOption");

    public final SettingHandler<Boolean> mSettingHandler;
    @NonNull
    final Context mContext;
    public final HighContrastLayoutGetter mLayoutGetter = new HighContrastLayoutGetter(this);
    public final HighContrastBooleanGetter mHighContrastTextBooleanGetter = new HighContrastBooleanGetter(this);

    public HighContrastTextOption(@NonNull final Context context) {
        // Keeping the application context instead of the one passed in means an activity passed by
        // the caller is not retained by this object.
        mContext = context.getApplicationContext();
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.HIGH_CONTRAST_TEXT);
    }

    public void onSwitchSelected(@NonNull final Layout.Switch aSwitch) {
        // The new value is the inverse of the state shown now: a switch reading true writes false,
        // and one reading false writes true. The switch itself is not changed here.
        mSettingHandler.updateSettingAsync(mContext, !aSwitch.getSwitchState(), UpdateMode.GUI,
                new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                mHighContrastTextBooleanGetter.refreshView();
                // The two labels are always opposite: a switch reading true gives "OFF" first and
                // "ON" second.
                MinervaMetricHelper.recordChangeMetric(mContext,"7x3sbgru", "0z7c/2/02330400",
                        aSwitch.getSwitchState() ? "OFF" : "ON", !aSwitch.getSwitchState() ? "OFF" : "ON",
                        "accessSelectionType", aSwitch.mMetricName, "accessSelectionCounter");
            }

            @Override
            public void onUpdateFailed() {
                SLog.e(TAG, "High Contrast text option update failed");
            }
        });
    }
}
