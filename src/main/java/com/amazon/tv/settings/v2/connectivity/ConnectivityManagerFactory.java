/*
 * Chooses the IConnectivityManager implementation: CsmConnectivityManager when the system feature
 * is present or Utils.isBuildVersion34orLater returns true, and ContentProviderConnectivityManger
 * otherwise.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.DeviceDiscovery;
import com.amazon.tv.settings.v2.util.Utils;

public final class ConnectivityManagerFactory {
    public static IConnectivityManager getConnectivityManager(final Context context) {
        if (context.getPackageManager().hasSystemFeature("com.fireos.sdk.connectivity_manager") || Utils.isBuildVersion34orLater()) {
            Log.i("ConnectivityMgrFactory", "Picking ConnectivityController");
            return new CsmConnectivityManager(context);
        }
        Log.i("ConnectivityMgrFactory", "Picking ControllerManager");
        // This path casts the context to Activity to get its LoaderManager, so passing a
        // non-Activity context throws ClassCastException here; the first branch accepts any
        // Context.
        LoaderManager loaderManager = ((Activity) context).getLoaderManager();
        return new ContentProviderConnectivityManger(new DeviceDiscovery(context, loaderManager), new PairedDeviceGetter(context.getApplicationContext(), loaderManager), context);
    }
}
