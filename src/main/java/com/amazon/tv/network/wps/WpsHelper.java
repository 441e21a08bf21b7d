/*
 * Tracks one WPS setup attempt as a forward-only state machine, turning platform WPS callbacks
 * into state and status pairs for an OnWpsUpdateListener. onStarted, onFailed, onSucceeded, the
 * timeout task and WpsStateReceiver all feed updateState, which changes the shared mState under
 * this object's lock. A successful WPS handshake arms a 60-second timer. If WpsStateReceiver sees
 * the connection first, it cancels that timer and reports WPS_INTERNET_CONNECTED. Otherwise the
 * timer reports WPS_TIMEOUT.
 */
package com.amazon.tv.network.wps;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amazon.tv.sysappsinternal.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class WpsHelper extends WifiManager.WpsCallback {
    // WPS states, in the order they may be reached
    public static final int WPS_INITIALIZED = 1;
    public static final int WPS_STARTED = 2;
    public static final int WPS_COMPLETED = 3;
    public static final int WPS_FAILED = 4;
    public static final int WPS_INTERNET_CONNECTED = 5;
    public static final int WPS_TIMEOUT = 6;
    public static final int WPS_CANCELLED = 7;

    // WPS statuses reported along with a state
    public static final int WPS_ONSTART_PBC = 1;
    public static final int WPS_ONSTART_PIN = 2;
    public static final int WPS_COMPLETE = 3;
    public static final int WPS_CONNECTED = 4;
    public static final int WPS_FAILED_OVERLAP = 5;
    public static final int WPS_FAILED_WEP = 6;
    public static final int WPS_FAILED_TKIP = 7;
    public static final int WPS_FAILED_IN_PROGRESS = 8;
    public static final int WPS_FAILED_TIMEOUT = 9;
    public static final int WPS_FAILED_GENERAL = 10;
    public static final int WPS_STATUS_CANCELLED = 11;
    public static final int WPS_CONNECTION_TIMEOUT = 12;

    public final Context mContext;

    public final OnWpsUpdateListener mOnUpdateListener;

    public final int mWpsType;

    /**
     * Written only inside updateState's synchronized block and starts at WPS_INITIALIZED.
     */
    public int mState = WPS_INITIALIZED;

    public final WifiManager mWifiManager;

    /**
     * Holds a back reference to this helper so it can read mState and mWifiManager and report
     * WPS_INTERNET_CONNECTED.
     */
    public WpsStateReceiver mReceiver;

    /**
     * Set by onSucceeded; a cancelled java.util.Timer cannot be rescheduled, so each success
     * creates a new one.
     */
    public Timer mTimer;

    public WpsHelper(Context context, OnWpsUpdateListener onUpdateListener,
                     int wpsType) {
        mContext = context;
        mOnUpdateListener = onUpdateListener;
        mWpsType = wpsType;
        mReceiver = new WpsStateReceiver(this);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 60 seconds expressed in milliseconds, i.e. 60000, the delay before the post-success timeout
     * task runs.
     */
    public static final int CONNECTION_TIMEOUT_MS =
            (int) TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS);

    /** Hears each state change; called on the WPS callback or timer thread. */
    public interface OnWpsUpdateListener {
        /**
         * The varargs carry the PIN for a PIN start, the SSID once connected, and nothing or an
         * empty array otherwise.
         */
        void onWpsUpdate(int state, int status, String... allCapsSsids);
    }

    @Override
    public final void onFailed(final int reason) {
        // Defaults to WPS_FAILED; only one reason code below switches the state to WPS_TIMEOUT.
        int state = WPS_FAILED;
        int substate = 0;
        // Checked before the switch, so the in-progress code wins even if it equals one of the
        // case values.
        if (reason == NetworkUtils.getStatusCodeForWiFiOperationInProgress()) {
            substate = WPS_FAILED_IN_PROGRESS;
        } else {
            // For example, reason 4 gives (WPS_FAILED, WPS_FAILED_WEP) and reason 7 gives
            // (WPS_TIMEOUT, WPS_FAILED_TIMEOUT); reason 6 and any unlisted code give
            // WPS_FAILED_GENERAL.
            switch(reason) {
                case 3:
                    substate = WPS_FAILED_OVERLAP;
                    break;
                case 4:
                    substate = WPS_FAILED_WEP;
                    break;
                case 5:
                    substate = WPS_FAILED_TKIP;
                    break;
                case 6:
                default:
                    substate = WPS_FAILED_GENERAL;
                    break;
                // Still reached for reason 7 even though it follows default, since label order
                // does not affect matching.
                case 7:
                    substate = WPS_FAILED_TIMEOUT;
                    state = WPS_TIMEOUT;
                    break;
            }
        }
        updateState(state, substate);
    }

    @Override
    public final void onStarted(final String pin) {
        // A non-null pin means PIN mode and is passed on to the listener; null means push-button
        // mode.
        if (pin != null) {
            updateState(WPS_STARTED, WPS_ONSTART_PIN, pin);
        } else {
            updateState(WPS_STARTED, WPS_ONSTART_PBC);
        }
    }

    @Override
    public final void onSucceeded() {
        // Armed before WPS_COMPLETED is reported; updateState leaves the timer running for that
        // state and cancels it on any later advance.
        mTimer = new Timer("connection timeout");
        TimerTask timerTask =
                new TimerTask() {
                    @Override
                    public final void run() {
                        // An empty array is sent, so listeners get no SSID with a connection
                        // timeout.
                        String[] allCapsSsids = new String[0];
                        updateState(WPS_TIMEOUT, WPS_CONNECTION_TIMEOUT, allCapsSsids);
                    }
                };

        mTimer.schedule(timerTask, CONNECTION_TIMEOUT_MS);
        updateState(WPS_COMPLETED, WPS_COMPLETE);
    }

    // Only moves forward; a state earlier than or equal to the current one is ignored.
    public final void updateState(final int requestedState, final int status,
                                  final String... allCapsSsids) {
        // Order is compared through UnboxedEnums.ordinal of both states, not through the raw
        // constants.
        int orderOfRequestedState =
                UnboxedEnums.ordinal(requestedState);
        boolean advanced = false;
        // Comparing and assigning under one lock keeps two threads from both advancing from the
        // same state.
        synchronized (this) {
            // A timeout no longer counts once the internet is connected.
            if (orderOfRequestedState > UnboxedEnums.ordinal(mState)
                    && !(requestedState == WPS_TIMEOUT && mState == WPS_INTERNET_CONNECTED)) {
                mState = requestedState;
                advanced = true;
                // Every advance except to WPS_COMPLETED stops the pending timeout; for example,
                // WPS_FAILED after success cancels it.
                if (requestedState != WPS_COMPLETED && mTimer != null) {
                    mTimer.cancel();
                }
            }
        }
        // The listener runs after the lock is released, and only when the state actually moved; a
        // rejected or repeated state is dropped without notice.
        if (advanced && mOnUpdateListener != null) {
            mOnUpdateListener.onWpsUpdate(requestedState, status, allCapsSsids);
        }
    }
}
