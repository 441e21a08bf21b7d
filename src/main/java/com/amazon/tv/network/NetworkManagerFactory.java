/*
 * Picks a NetworkManager implementation by Android API level: newer devices get
 * NativeNetworkManager built on the platform ConnectivityManager, older ones get
 * NetMonNetworkManager, and each call builds a new instance.
 */
package com.amazon.tv.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

public final class NetworkManagerFactory {

    public static NetworkManager getNetworkManagerInstance(final Context context) {
        // Greater than 25 means API level 26 or newer.
        if (Build.VERSION.SDK_INT > 25) {
            Log.i("NetworkManagerFactory", "Picking Native NetworkManager");
            return new NativeNetworkManager(
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), context);
        } else {
            Log.i("NetworkManagerFactory", "Picking Amazon NetMon");
            return new NetMonNetworkManager(context);
        }
    }
}
