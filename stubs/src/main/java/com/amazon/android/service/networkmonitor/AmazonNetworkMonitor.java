// Stand-in for com.amazon.android.service.networkmonitor.AmazonNetworkMonitor (the device's internet check
// service, absent here): judges the internet from ConnectivityManager's validated network, remembers the
// last answer, and fires the caller's up/down PendingIntents.
package com.amazon.android.service.networkmonitor;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public final class AmazonNetworkMonitor {
    private static final String TAG = "AmazonNetworkMonitor";

    public enum NagBehavior {
        CHECK_IMMEDIATE,
        SHOW_ALWAYS,
        SUPPRESS
    }

    public enum ConnectionState {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }

    private static volatile ConnectionState sLastKnown = ConnectionState.UNKNOWN;
    private static volatile NagBehavior sNagBehavior = NagBehavior.CHECK_IMMEDIATE;

    private AmazonNetworkMonitor() {
    }

    private static ConnectionState check(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return ConnectionState.UNKNOWN;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        boolean up = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        sLastKnown = up ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        return sLastKnown;
    }

    /** Checks the internet now; the behavior says whether a "no internet" notice may be shown. */
    public static void checkConnectivity(Context context, NagBehavior behavior) {
        sNagBehavior = behavior;
        check(context);
    }

    public static NagBehavior getNagBehavior() {
        return sNagBehavior;
    }

    /** Checks the internet and sends {@code up} or {@code down}. */
    public static void getCurrentConnectivity(Context context, PendingIntent up, PendingIntent down, int timeoutMs) {
        PendingIntent target = check(context) == ConnectionState.CONNECTED ? up : down;
        if (target == null) {
            return;
        }
        try {
            target.send();
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "connectivity reply was cancelled", e);
        }
    }

    public static ConnectionState getLastKnownConnectionState(Context context) {
        return sLastKnown == ConnectionState.UNKNOWN ? check(context) : sLastKnown;
    }
}
