/*
 * Completes an HDMI ARC toggle: once GlobalSettingsHelper reports that the asynchronous write is
 * done, it records a change metric and refreshes the parent layout so the switch re-reads the
 * setting.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settingslib.Layout;

public final class HDMIARCStatusChangeCallback implements GlobalSettingsHelper.IGlobalSettingsValueUpdateCallback {


    /** Parent layout */
    private final HDMIARCLayout mLayout;

    /** Switch of HDMI Status to be updated */
    private final Layout.Switch mSwitch;

    /** Ctor */
    public HDMIARCStatusChangeCallback(final HDMIARCLayout layout,
                            final Layout.Switch s) {
        mLayout = layout;
        mSwitch = s;
    }


    @Override
    public final void onGlobalSettingUpdated() {
        // The two value strings are always opposites taken from the switch state read before the
        // refresh below, so the metric is recorded before the view changes.
        MinervaMetricHelper.recordChangeMetric(mLayout.mContext,
                "po28gwd8",
                "cmoa/2/06330400",
                mSwitch.getSwitchState()? "OFF" : "ON",
                mSwitch.getSwitchState()? "ON" : "OFF",
                "displaySelectionType",
                "hdmi_arc_key",
                "displaySelectionCounter");
        mLayout.mLayoutGetter.refreshView();
    }
}
