/*
 * Holds the metric units preference: the context, the node id, the handler from the factory, and
 * the layout and state getters that read back through this object. A click sends the inverted
 * switch state to the handler asynchronously, and MetricUnitsUpdateCallback handles the result.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.MetricUnitsSettingHandler;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Class that implements a preference for Alexa metric units.
 */
public final class MetricUnitsSettingLayout {

    public static final String TAG = Utils.getSafeTag("MetricUnitsSettingLayout");
    public final int mLayoutNodeId;
    public final Context mContext;
    public final MetricUnitsSettingHandler mSettingHandler;
    public final MetricUnitsLayoutGetter mLayoutGetter;
    public final MetricUnitsBooleanGetter mMetricUnitsBooleanGetter;

    public MetricUnitsSettingLayout(Context context) {
        mContext = context;
        mLayoutGetter = new MetricUnitsLayoutGetter(this);
        mMetricUnitsBooleanGetter = new MetricUnitsBooleanGetter(this);
        mLayoutNodeId = 1;
        mSettingHandler = (MetricUnitsSettingHandler) SettingHandlerFactory.getInstance()
                .getHandler(SettingKey.METRIC_UNITS);
    }

    /** The handler writes into the Alexa settings the screen fetched, so they are handed over first. */
    public final void onSwitchClicked(Layout.Switch aSwitch) {
        // The context must be a PreferencesActivity; any other context fails this cast before the
        // update starts.
        mSettingHandler.mCachedAlexaSettings = ((PreferencesActivity) mContext).mAlexaSettings;
        // The value sent is the opposite of the current state: a switch reading true asks for
        // false.
        mSettingHandler.updateSettingAsync(mContext, Boolean.valueOf(!aSwitch.getSwitchState()), UpdateMode.GUI,
                new MetricUnitsUpdateCallback(this, aSwitch));
    }
}
