package com.amazon.tv.settings.v2.tv.display_sounds.ambient;

import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

/**
 * Callback to update the according UI nodes. It would query the latest Ambient mode status and
 * refresh the layout after setting is updated
 */
public final class AmbientSettingUpdateCallback implements SecureSettingsHelper.ISecureSettingsValueUpdateCallback {
    private final AmbientModeLayout outer;
    private final Layout.Switch aSwitch;

    /**
     * Callback class to update the Ambient Mode status
     */
    public AmbientSettingUpdateCallback(final AmbientModeLayout outer, final Layout.Switch ambientSwitch) {
        this.outer = outer;
        this.aSwitch = ambientSwitch;
    }

    @Override
    public void onSecureSettingUpdated(String settingName) {
        final String switchOn = "ON";
        final String switchOff = "OFF";

        // Refresh first so getSwitchState() below reports the new value.
        this.outer.ambientToggleBooleanGetter.refreshView();
        this.outer.ambientPreferencesBooleanGetter.refreshView();

        // The previous state is taken as the inverse of the current one, on the assumption that
        // each update flips the switch; e.g. switch now on gives "OFF" -> "ON".
        String previousMetricsState = this.aSwitch.getSwitchState() ? switchOff : switchOn;
        String newMetricState = this.aSwitch.getSwitchState() ? switchOn : switchOff;
        MinervaMetricHelper.recordChangeMetric(
            this.outer.mContext,
            "po28gwd8",
            "cmoa/2/06330400",
            previousMetricsState,
            newMetricState,
            "displaySelectionType",
            "ambient_key",
            "displaySelectionCounter"
        );
    }
}
