/*
 * Ties the screen magnifier setting to its settings switch: it owns the setting handler, the
 * boolean getter that reads it and the layout getter that shows it. Selecting the switch writes
 * the opposite of its current state asynchronously; on success the view refreshes and a change
 * metric is recorded. shouldShowLayout decides whether the switch appears at all.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import lombok.NonNull;

/**
 * Manages selection and status of Screen Magnify option
 */
public final class ScreenMagnifierOption {

    public static final String TAG = Utils.getSafeTag("ScreenMagnifierOption");

    @NonNull
    final Context mContext;

    public final ScreenMagnifierBooleanGetter mScreenMagnifierBooleanGetter;
    public final ScreenMagnifierLayoutGetter mLayoutGetter;

    public final SettingHandler<Integer> mSettingHandler;

    public ScreenMagnifierOption(@NonNull final Context context) {
        // Both getters receive this before mContext is set; they only store the reference and read
        // mContext later, when get() runs.
        mScreenMagnifierBooleanGetter = new ScreenMagnifierBooleanGetter(this);
        mLayoutGetter = new ScreenMagnifierLayoutGetter(this);
        // The application context is kept, so the option holds no reference to an activity.
        mContext = context.getApplicationContext();
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.SCREEN_MAGNIFIER);
    }

    /**
     * Switch on writes 0 and switch off writes 1; the view and metric update only when the async
     * write succeeds.
     */
    public void onSwitchSelected(@NonNull Layout.Switch aSwitch) {
        SettingHandler.UpdateSettingCallback updateSettingCallback =
                new SettingHandler.UpdateSettingCallback() {
                    @Override
                    public void onUpdateSuccess() {
                        SLog.i(TAG, "Screen magnifier option update successful");
                        mScreenMagnifierBooleanGetter.refreshView();
                        // The old and new value strings are always opposite, one "ON" and the
                        // other "OFF".
                        MinervaMetricHelper.recordChangeMetric(mContext, "7x3sbgru", "0z7c/2/02330400",
                                aSwitch.getSwitchState() ? "OFF" : "ON", !aSwitch.getSwitchState() ? "OFF" : "ON", "accessSelectionType",
                                aSwitch.mMetricName, "accessSelectionCounter");
                    }

                    @Override
                    public void onUpdateFailed() {
                        // A failure is only logged; the view is not refreshed, so the switch keeps
                        // its previous state.
                        SLog.e(TAG, "Screen magnifier option update failed");
                    }

                };
        // Store the inverse of the current switch state
        mSettingHandler.updateSettingAsync(mContext, !aSwitch.getSwitchState() ? 1 : 0, UpdateMode.GUI, updateSettingCallback);
    }

    /**
     * Hidden only for an RSE device whose type is outside the paired-controller set; every non-RSE
     * device shows it.
     */
    public boolean shouldShowLayout() {
        // not show screen magnifier layout for non-remote-controlled devices
        return !(DeviceConfig.isRseDevice(mContext)
                && !RseCaps.PAIRED_CONTROLLER_DEVICES.contains(DeviceInfo.getInstance().getDeviceType()));
    }
}
