/*
 * Runs the credential-locker check that decides whether the Wi-Fi locker dialog should appear. The
 * activity's flag becomes true only when no locker value has been stored yet. The handler given at
 * construction is then passed to the activity's static completion hook.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.os.Handler;
import android.util.Log;

import com.amazon.tv.settings.v2.util.CredentialLockerUtility;

final class WifiLockerFetchRunnable implements Runnable {
    final NetworkActivity networkActivity;
    final Handler fetchWifiLockerHandler;

    WifiLockerFetchRunnable(NetworkActivity networkActivity, Handler handler) {
        this.networkActivity = networkActivity;
        this.fetchWifiLockerHandler = handler;
    }

    @Override
    public final void run() {
        // Show the dialog notification if the credential locker value is not set
        networkActivity.mShouldShowWifiLockerDialog = !CredentialLockerUtility.isCredentialLockerValueSet(networkActivity
                .getApplicationContext());
        Log.i(NetworkActivity.TAG, "updateWifiLockerState: fetch completed;shouldShowDialog: " +
                networkActivity.mShouldShowWifiLockerDialog);
        // The flag is written before this call, so completion handling sees the fresh value.
        NetworkActivity.onWifiLockerFetchCompleted(fetchWifiLockerHandler);
    }
}
