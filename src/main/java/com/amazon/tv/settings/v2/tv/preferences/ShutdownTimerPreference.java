package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;

import com.amazon.tv.settings.v2.util.Utils;

public final class ShutdownTimerPreference {

    public static final String TAG = Utils.getSafeTag("ShutdownTimerPreference");
    public final Context mActivityContext;
    public final SecureSettingsHelper mSecureSettingsHelper;
    public final int mLayoutNodeId;
    public final ShutdownTimerLayoutGetter mShutdownTimerLayoutGetter = new ShutdownTimerLayoutGetter(this);
    public final ShutdownTimerBooleanGetter mShutdownTimerBooleanGetter = new ShutdownTimerBooleanGetter(this);

    public ShutdownTimerPreference(Context activityContext, SecureSettingsHelper secureSettingsHelper) {
        // The node id is fixed at 9 and is used by the switch built in ShutdownTimerLayoutGetter.
        mLayoutNodeId = 9;
        mActivityContext = activityContext;
        mSecureSettingsHelper = secureSettingsHelper;
    }
}
