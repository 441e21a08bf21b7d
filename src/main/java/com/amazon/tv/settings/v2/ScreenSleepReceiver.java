package com.amazon.tv.settings.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.sleep.SleepTimer;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Registered by the application for SCREEN_OFF: once the device has gone to sleep, a pending sleep
 * timer (and its warning) has nothing left to do, so it is cancelled rather than firing after the
 * customer wakes the device.
 */
public final class ScreenSleepReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("ScreenSleepReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        SleepTimer sleepTimer = new SleepTimer(context);
        if (sleepTimer.mSleepTime != -1) {
            Log.i(TAG, "Screen went off, cancelling the pending sleep timer");
            sleepTimer.cancelSleep();
        }
        // SleepTimer binds the settings core service; this receiver makes no core call.
        try {
            context.getApplicationContext().unbindService(sleepTimer.mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Settings core service was not bound");
        }
    }
}
