// Stand-in for com.amazon.tv.sysappsinternal.NetworkStatsCollector (platform sysapps library, absent here):
// a network stats session over NetworkStatsManager that the app ends when it is done.
package com.amazon.tv.sysappsinternal;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.RemoteException;

public class NetworkStatsCollector {
    private NetworkStatsManager mManager;

    public NetworkStatsCollector(Context context) {
        mManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
    }

    /** Ends the session; the collector is not used afterwards. */
    public void finishNetworkStats() throws RemoteException {
        mManager = null;
    }
}
