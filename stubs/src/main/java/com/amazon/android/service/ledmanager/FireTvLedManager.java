// Stand-in for com.amazon.android.service.ledmanager.FireTvLedManager (the device's power LED service, absent
// here): the LED switch kept in Settings.Global.
package com.amazon.android.service.ledmanager;

import android.content.Context;
import android.provider.Settings;

public class FireTvLedManager {
    public static final String KEY_LED_ENABLED = "firetv_power_led_enabled";
    private static FireTvLedManager sInstance;

    private final Context mContext;

    private FireTvLedManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FireTvLedManager getFireTvLedManager(Context context) {
        if (sInstance == null) {
            sInstance = new FireTvLedManager(context);
        }
        return sInstance;
    }

    public void enableLed() {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_LED_ENABLED, 1);
    }

    public void disableLed() {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_LED_ENABLED, 0);
    }

    public boolean isPowerLedEnabled() {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_LED_ENABLED, 1) == 1;
    }
}
