/*
 * Handler that asks WifiManager to scan: message 0 repeats every 13 seconds, any other message
 * scans once, and a failed start is retried up to three times in a row. It runs on the Looper of
 * the thread that constructs it.
 */
package com.amazon.tv.settings.v2.wifi;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.tv.util.Utils;

public final class Scanner extends Handler {

    public static final String TAG = Utils.safeTag("Scanner");
    public final WifiManager mWifiManager;
    public int mRetry = 0;
    /** Set when the user asks for a rescan; the one-off scan (message 1) then answers it. */
    public boolean mRequestedUpdate;

    public Scanner(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Wifi Scanner start scan");
        }
        if (mWifiManager.startScan()) {
            mRetry = 0;
            // Only message 0 keeps scanning after a successful start.
            if (message.what != 0) {
                return;
            }
        } else {
            int i = mRetry + 1;
            mRetry = i;
            // E.g. three failed starts: the first two repost, the third logs and stops, even for
            // message 0, until a new message arrives.
            if (i >= 3) {
                Log.w(TAG, "Scanner: network scan has failed " + mRetry + " times in a row.");
                mRetry = 0;
                return;
            }
        }
        sendEmptyMessageDelayed(message.what, 13000L);
    }

    public final void startContinuousScan() {
        if (!hasMessages(0)) {
            sendEmptyMessage(0);
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Wifi Scanner startContinousScan scan.");
            }
        }
    }

    public final void stopScan() {
        this.mRetry = 0;
        removeMessages(0);
        removeMessages(1);
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Wifi Scanner paused");
        }
    }
}
