/*
 * Holds the date and time sync screen. The layout getter builds a switch, and the boolean getter
 * backs its state with the "ntp_sync_enabled" global setting. GlobalSettingUpdateCallback reacts
 * to changes of that setting by refreshing the switch and recording a change metric.
 * shouldShowLayout shows the screen only when the device reports a broadcast time sync system
 * feature.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

/**
 * Class to hold date and time sync preference UI elements.
 */
public final class DateAndTimeSyncPreference {
    public static final String TAG = Utils.getSafeTag(DateAndTimeSyncPreference.class.getSimpleName());
    public final Context mContext;
    public final GlobalSettingsHelper mGlobalSettingsHelper;
    /**
     * Both getters are created in field initializers, before the constructor sets mContext and
     * mGlobalSettingsHelper; they read those fields only when called.
     */
    public final DateAndTimeSyncLayoutGetter mDateAndTimeSyncLayoutGetter = new DateAndTimeSyncLayoutGetter(this);

    public final DateAndTimeSyncBooleanGetter mDateAndTimeSyncBooleanGetter = new DateAndTimeSyncBooleanGetter(this);
    public final class GlobalSettingUpdateCallback implements GlobalSettingsHelper.IGlobalSettingsValueUpdateCallback {
        public final Layout.Switch mSwitch;
        public GlobalSettingUpdateCallback(Layout.Switch dateAndTimeSyncSwitch) {
            mSwitch = dateAndTimeSyncSwitch;
        }
        @Override
        public final void onGlobalSettingUpdated() {
            mDateAndTimeSyncBooleanGetter.refreshView();
            // The first state string is the opposite of the switch's current state and the second
            // matches it; with the switch now on, the metric gets "OFF" then "ON".
            MinervaMetricHelper.recordChangeMetric(mContext, "5f68roj5",
                    "hc70/2/02330400", !mSwitch.getSwitchState() ?
                            "ON" : "OFF", mSwitch.getSwitchState() ?
                            "ON" : "OFF","prefSelectionType",
                    mSwitch.mMetricName,"prefSelectionCounter");
        }
    }
    public final boolean shouldShowLayout() {
        final PackageManager pm = mContext.getPackageManager();
        final boolean shouldShowLayout = pm.hasSystemFeature("com.amazon.broadcast_time_sync.enabled");
        Log.i(TAG, "Device supports feature to disable NTP Sync = " + shouldShowLayout);
        return shouldShowLayout;
    }
    public ISettingsCoreService mSettingsCoreService;
    public DateAndTimeSyncPreference(final Context context, GlobalSettingsHelper globalSettingsHelper) {
        // Only the application context is kept, so the preference does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
        mGlobalSettingsHelper = globalSettingsHelper;
    }
}
