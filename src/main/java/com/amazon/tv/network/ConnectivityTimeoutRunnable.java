/*
 * Answers one pending internet query with false once its timeout fires on the manager's Handler,
 * then withdraws that query from the NativeNetworkManager.
 */
package com.amazon.tv.network;

import android.util.Log;

final class ConnectivityTimeoutRunnable implements Runnable {

    private final NativeNetworkManager mNativeNetworkManager;
    private final NetworkManager.CurrentInternetStateQueryCallback mCurrentInternetStateQueryCallback;

    ConnectivityTimeoutRunnable(NativeNetworkManager nativeNetworkManager, NetworkManager.CurrentInternetStateQueryCallback callback) {
        mNativeNetworkManager = nativeNetworkManager;
        mCurrentInternetStateQueryCallback = callback;
    }

    @Override
    public void run() {
        Log.i(mNativeNetworkManager.TAG, "Timeout occurred");
        // The contains check skips a callback that was already answered true or was cancelled, so
        // a late timeout never sends it a second, contradictory result.
        if(mNativeNetworkManager.mCurrentInternetStateQueryCallbackList.contains(mCurrentInternetStateQueryCallback)) {
            Log.i(mNativeNetworkManager.TAG, "sending internet availability state as false");
            mCurrentInternetStateQueryCallback.onResult(false);
            // Cancelling after reporting removes the callback, and if it was the last pending one,
            // also unregisters the system query callback.
            mNativeNetworkManager.cancelGetCurrentInternetConnectivity(mCurrentInternetStateQueryCallback);
        }
    }
}
