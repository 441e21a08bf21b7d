/*
 * Process-wide holder for a WifiManager and a Settings Core service binder, used to connect to or
 * forget saved networks by network ID. getInstance creates one instance lazily under a class lock,
 * and the first caller's context supplies the WifiManager. mSettingsCoreService starts null and
 * must be assigned by its owner. Until then both operations only log an error. Every failure,
 * remote or local, is logged rather than thrown, so callers get no result back.
 */
package com.amazon.tv.settings.v2.tv.network.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.util.Utils;

public final class WifiNetworkDelegate {
    public static final String TAG = Utils.getSafeTag(WifiNetworkDelegate.class.getSimpleName());
    public static WifiNetworkDelegate sInstance;

    public ISettingsCoreService mSettingsCoreService = null;
    public final WifiManager mWifiManager;

    public WifiNetworkDelegate(Context context) {
        // Uses the application context, so the process-wide instance does not hold on to the
        // caller's context.
        this.mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiNetworkDelegate getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WifiNetworkDelegate.class) {
                if (sInstance == null) {
                    sInstance = new WifiNetworkDelegate(context);
                }
            }
        }
        return sInstance;
    }

    public final void connectToNetwork(int networkId) {
        if (this.mSettingsCoreService == null) {
            Log.e(TAG, "No connection to Settings Core service");
        } else if (networkId < 0) {
            Log.e(TAG, "Network ID is invalid");
        } else {
            try {
                // Enables the network first; false means other networks are not disabled. The
                // service is then asked to connect.
                this.mWifiManager.enableNetwork(networkId, false);
                this.mSettingsCoreService.connectToNetwork(networkId);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while connecting to network", e);
            } catch (IllegalArgumentException e2) {
                Log.e(TAG, "IllegalArgumentException while connecting to network", e2);
            } catch (Exception e3) {
                Log.e(TAG, "Exception while connecting to network", e3);
            }
        }
    }

    public final void forgetNetwork(int networkId) {
        if (this.mSettingsCoreService == null) {
            Log.e(TAG, "No connection to Settings Core service");
        } else if (networkId < 0) {
            Log.e(TAG, "Network ID is invalid");
        } else {
            try {
                // Forgetting goes only through the service; WifiManager is not used here.
                this.mSettingsCoreService.forgetNetwork(networkId);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while forgetting a network", e);
            } catch (IllegalArgumentException e2) {
                Log.e(TAG, "IllegalArgumentException while forgetting a network", e2);
            } catch (Exception e3) {
                Log.e(TAG, "Exception while forgetting a network", e3);
            }
        }
    }
}
