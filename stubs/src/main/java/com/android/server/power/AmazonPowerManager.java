// Stand-in for com.android.server.power.AmazonPowerManager (the "amazonpowermanagerservice" system service,
// absent here): wake-on-network kept in Settings.Global; sleep and suspend-to-RAM go to PowerManager.
package com.android.server.power;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

public class AmazonPowerManager {
    private static final String TAG = "AmazonPowerManager";
    /** Name of the system service (Context.getSystemService). */
    public static final String SERVICE_NAME = "amazonpowermanagerservice";
    public static final String KEY_WAKE_ON_NETWORK = "amazon_wake_on_network";

    private final Context mContext;
    private volatile boolean mSuspendedToRam;

    public AmazonPowerManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 1 when the device wakes on network traffic, 0 when not. */
    public int getWakeOnNetworkSetting() {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_WAKE_ON_NETWORK, 0);
    }

    public void setWakeOnNetworkSetting(boolean enabled) {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_WAKE_ON_NETWORK, enabled ? 1 : 0);
    }

    /** Puts the device to sleep; {@code userInitiated} marks a sleep the user asked for. */
    public void putDeviceToSleep(boolean userInitiated) {
        goToSleep(userInitiated ? PowerManager.GO_TO_SLEEP_REASON_POWER_BUTTON : PowerManager.GO_TO_SLEEP_REASON_APPLICATION);
    }

    /** Sleeps with the suspend-to-RAM state kept. */
    public void putDeviceToSuspendToRam() {
        mSuspendedToRam = true;
        goToSleep(PowerManager.GO_TO_SLEEP_REASON_APPLICATION);
    }

    private void goToSleep(int reason) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        try {
            pm.goToSleep(SystemClock.uptimeMillis(), reason, 0);
        } catch (RuntimeException e) {
            Log.w(TAG, "goToSleep refused", e);
        }
    }
}
