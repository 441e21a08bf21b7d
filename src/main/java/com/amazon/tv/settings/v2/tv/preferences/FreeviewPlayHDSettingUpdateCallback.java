/*
 * Runs after the terms-of-use acceptance has been written to secure settings. It logs the removal,
 * asks the preference's layout getter to refresh the row, and then records a change metric for the
 * switch.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settingslib.Layout;

public final class FreeviewPlayHDSettingUpdateCallback
        implements SecureSettingsHelper.ISecureSettingsValueUpdateCallback {
    public final FreeviewPlayHDPreference preference;
    public final Layout.Switch aSwitch;

    public FreeviewPlayHDSettingUpdateCallback(FreeviewPlayHDPreference preference,
            Layout.Switch aSwitch) {
        this.preference = preference;
        this.aSwitch = aSwitch;
    }

    @Override
    public void onSecureSettingUpdated(String secureSettingKey) {
        SLog.i(FreeviewPlayHDPreference.TAG, "Removed Freeview Play Terms of use acceptance");
        FreeviewPlayHDPreference preference = this.preference;
        FreeviewPlayHDLayoutGetter mFreeviewPlayHDLayoutGetter =
                preference.mFreeviewPlayHDLayoutGetter;
        mFreeviewPlayHDLayoutGetter.refreshView();
        Context activityContext = preference.mActivityContext;
        Layout.Switch s = this.aSwitch;
        String key = s.mMetricName;
        // The two labels are always opposite: a switch reading true gives OFF then ON, and one
        // reading false gives ON then OFF.
        String userInteractionId = s.getSwitchState() ? "OFF" : "ON";
        String userInteractionId1 = !s.getSwitchState() ? "OFF" : "ON";

        // The metric key is the switch's metric name; the remaining arguments are fixed strings
        // passed through unchanged.
        MinervaMetricHelper.recordChangeMetric(activityContext, "5f68roj5",
                "hc70/2/02330400", userInteractionId, userInteractionId1,
                "prefSelectionType", key, "prefSelectionCounter");
    }
}
