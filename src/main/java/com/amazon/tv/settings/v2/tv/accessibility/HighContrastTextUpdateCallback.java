/*
 * Reacts to the outcome of a high contrast text update for one switch. On success it makes the
 * switch re-read its state and then records a change metric; on failure it only logs and leaves
 * the view untouched.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settingslib.Layout;

final class HighContrastTextUpdateCallback implements SettingHandler.UpdateSettingCallback {
    private final Layout.Switch aSwitch;
    private final HighContrastTextOption option;

        HighContrastTextUpdateCallback(HighContrastTextOption option, Layout.Switch aSwitch) {
            this.option = option;
            this.aSwitch = aSwitch;
        }

        @Override
        public void onUpdateSuccess() {
            // Refetch state to display updated value in view.
            option.mHighContrastTextBooleanGetter.refreshView();
            // The metric is recorded after the refresh, using the negated switch state.
            aSwitch.recordChangeMetric(option.mContext, Boolean.toString(!aSwitch.getSwitchState()));
        }

        @Override
        public void onUpdateFailed() {
            SLog.e(HighContrastTextOption.TAG, "High Contrast text option update failed");
        }
    }
