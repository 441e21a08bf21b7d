/*
 * Owns the shutdown-timer switch: its layout getter and boolean getter read through the shared
 * secure-settings helper, and a click writes the opposite state asynchronously, after which the
 * update callback refreshes the layout.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class ShutdownTimerPreference {

    public static final String TAG = Utils.getSafeTag("ShutdownTimerPreference");
    public final Context mActivityContext;
    public final SecureSettingsHelper mSecureSettingsHelper;
    public final int mLayoutNodeId;
    public final ShutdownTimerLayoutGetter mShutdownTimerLayoutGetter = new ShutdownTimerLayoutGetter(this);
    public final ShutdownTimerBooleanGetter mShutdownTimerBooleanGetter = new ShutdownTimerBooleanGetter(this);

    public ShutdownTimerPreference(Context activityContext, SecureSettingsHelper secureSettingsHelper) {
        mLayoutNodeId = 9;
        mActivityContext = activityContext;
        mSecureSettingsHelper = secureSettingsHelper;
    }

    /** The switch still shows the stored state, so a click turns the timer to the opposite one. */
    public final void onSwitchClicked(Layout.Switch aSwitch) {
        boolean enable = !aSwitch.getSwitchState();
        // The callback keeps the clicked switch so it can refresh the view and log the change once
        // the write succeeds.
        ShutdownTimerUpdateCallback callback = new ShutdownTimerUpdateCallback(this, aSwitch);
        if (Utils.isBuildVersion34orLater()) {
            // Enabling stores 14,400,000 ms, four hours, which is exactly the value the boolean
            // getter treats as on; disabling stores -1.
            mSecureSettingsHelper.putIntAsync("attentive_timeout", enable ? 4 * 60 * 60 * 1000 : -1, callback);
        } else {
            mSecureSettingsHelper.putIntAsync("SHUTDOWN_TIMER_SETTING", enable ? 1 : 0, callback);
        }
    }
}
