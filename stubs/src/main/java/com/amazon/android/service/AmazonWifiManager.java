// Stand-in for com.amazon.android.service.AmazonWifiManager (the device's WifiManager extension, absent here):
// lets the app hold off the system's automatic reconnects and scans for a while.
package com.amazon.android.service;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

public class AmazonWifiManager extends WifiManager {
    private volatile long mHoldUntil;
    private volatile boolean mStopReconnect;

    public AmazonWifiManager(Context context, IWifiManager service, Looper looper) {
        super(context, service, looper);
    }

    /** Stops (or allows again) reconnects and scans by the system for {@code durationSec} seconds. */
    public void stopReconnectAndScan(boolean stop, int durationSec) {
        mStopReconnect = stop;
        mHoldUntil = stop ? SystemClock.elapsedRealtime() + durationSec * 1000L : 0L;
    }
}
