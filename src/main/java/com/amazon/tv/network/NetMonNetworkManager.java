/*
 * Tracks internet state through broadcasts from AmazonNetworkMonitor instead of system network
 * callbacks. Availability listeners are served by InternetStateChangeReceiver, which is registered
 * for the first listener and unregistered after the last one is removed. Current-state queries are
 * served by mGetCurrentInternetStatusReceiver, which is registered for the first pending query and
 * unregistered once a confirmed up or down broadcast answers all of them or the last one is
 * cancelled. Each receiver has a registered flag guarded by its own lock, so a registration is
 * unregistered at most once. checkConnectivity hands each dialog behavior to the monitor's
 * matching nag behavior.
 */
package com.amazon.tv.network;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.android.service.networkmonitor.AmazonNetworkMonitor;

public final class NetMonNetworkManager extends NetworkManager {
    private static final String TAG = "NetworkManager";

    public final Context mContext;
    /**
     * Each lock guards one receiver's registered flag together with its register or unregister
     * call, so the flag and the real registration cannot disagree.
     */
    public final Object mInternetStateChangeReceiverLock = new Object();
    public final Object mGetCurrentInternetStatusReceiverLock = new Object();

    /**
     * These flags prevent a second unregisterReceiver call, which Context rejects with an
     * exception for a receiver that is not registered.
     */
    public boolean mIsInternetStateChangeReceiverRegistered;
    public boolean mIsGetCurrentInternetStatusReceiverRegistered;

    public final InternetStateChangeReceiver mInternetStateChangeReceiver;
    /**
     * A single confirmed broadcast answers every pending query at once, then clears the list and
     * unregisters this receiver, so the next query registers it again.
     */
    public final BroadcastReceiver mGetCurrentInternetStatusReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    Log.v(TAG, "Received intent from NetworkMonitor - " + action);

                    // A null action matches neither branch, so it is dropped before the equals
                    // calls.
                    if (action == null) {
                        return;
                    }
                    if (action.equals("com.amazon.tv.network.CONFIRMED_INTERNET_UP")) {
                        for(CurrentInternetStateQueryCallback callback : mCurrentInternetStateQueryCallbackList) {
                            callback.onResult(true);
                        }
                        mCurrentInternetStateQueryCallbackList.clear();
                        unregisterGetCurrentInternetStatusReceiver();
                    } else if (action.equals("com.amazon.tv.network.CONFIRMED_INTERNET_DOWN")) {
                        for(CurrentInternetStateQueryCallback callback : mCurrentInternetStateQueryCallbackList) {
                            callback.onResult(false);
                        }
                        mCurrentInternetStateQueryCallbackList.clear();
                        unregisterGetCurrentInternetStatusReceiver();
                    } else {
                        Log.w(TAG, "Received action that's not supported");
                    }
                }
            };

    /**
     * Forwards each up or down broadcast to every current listener without removing repeats, so
     * listeners may see the same state several times.
     */
    public final class InternetStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v(TAG, "Received intent from NetworkMonitor - " + action);

            if (action == null) {
                return;
            }

            if (action.equals("com.amazon.tv.networkmonitor.INTERNET_UP")) {
                for (InternetAvailabilityListener listener : mInternetAvailabilityListenerList) {
                    listener.onInternetUp();
                }
            } else if (action.equals("com.amazon.tv.networkmonitor.INTERNET_DOWN")) {
                for (InternetAvailabilityListener listener : mInternetAvailabilityListenerList) {
                    listener.onInternetDown();
                }
            } else {
                Log.w(TAG, "Received connection action that's not supported");
            }
        }
    }

    public NetMonNetworkManager(Context context) {
        mContext = context;
        mInternetStateChangeReceiver = new InternetStateChangeReceiver();
    }

    @Override
    public void cancelGetCurrentInternetConnectivity(CurrentInternetStateQueryCallback callback) {
        // There is no empty-list guard here because unregisterGetCurrentInternetStatusReceiver
        // checks the registered flag itself.
        mCurrentInternetStateQueryCallbackList.remove(callback);
        if (mCurrentInternetStateQueryCallbackList.isEmpty()) {
            unregisterGetCurrentInternetStatusReceiver();
        }
    }

    @Override
    public void checkConnectivity(NetworkDownDialogBehavior networkDownDialogBehavior) {
        // The dialog and its timing are left to the monitor; this method only translates the enum,
        // and an unlisted value does nothing.
        switch (networkDownDialogBehavior) {
        case CHECK_IMMEDIATE:
            AmazonNetworkMonitor.checkConnectivity(
                    mContext, AmazonNetworkMonitor.NagBehavior.CHECK_IMMEDIATE);
            break;
        case SHOW_ALWAYS:
            AmazonNetworkMonitor.checkConnectivity(
                    mContext, AmazonNetworkMonitor.NagBehavior.SHOW_ALWAYS);
            break;
        case SUPPRESS:
            AmazonNetworkMonitor.checkConnectivity(
                    mContext, AmazonNetworkMonitor.NagBehavior.SUPPRESS);
            break;
        default:
            break;
        }
    }

    @Override
    public void getCurrentInternetConnectivity(CurrentInternetStateQueryCallback callback) {
        // Only the first pending query registers the receiver; a repeated callback is not added
        // twice, but every call still asks the monitor again.
        if (!mCurrentInternetStateQueryCallbackList.contains(callback)) {
            if (mCurrentInternetStateQueryCallbackList.isEmpty()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.amazon.tv.network.CONFIRMED_INTERNET_DOWN");
                intentFilter.addAction("com.amazon.tv.network.CONFIRMED_INTERNET_UP");
                Log.i(TAG, "Registering GetCurrentConnectivity receiver");
                synchronized (mGetCurrentInternetStatusReceiverLock) {
                    // Only senders holding the named permission can deliver these broadcasts; a
                    // null Handler means onReceive runs on the main thread.
                    mContext.registerReceiver(
                            mGetCurrentInternetStatusReceiver,
                            intentFilter,
                            "com.amazon.tv.settings.RECEIVE_CONFIRMED_INTERNET",
                            null);
                    mIsGetCurrentInternetStatusReceiverRegistered = true;
                }
            }
            mCurrentInternetStateQueryCallbackList.add(callback);
        }

        // Both PendingIntents use request code 0 but differ in action, so they stay distinct;
        // FLAG_CANCEL_CURRENT cancels any earlier one with the same action, so only the newest
        // pair is valid.
        Intent intent = new Intent("com.amazon.tv.network.CONFIRMED_INTERNET_UP");
        PendingIntent pendingIntentForInternetUp =  PendingIntent.getBroadcast(
                mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        intent = new Intent("com.amazon.tv.network.CONFIRMED_INTERNET_DOWN");
        PendingIntent pendingIntentForInternetDown =  PendingIntent.getBroadcast(
                mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The monitor fires whichever PendingIntent matches the outcome, and its broadcast reaches
        // mGetCurrentInternetStatusReceiver.
        AmazonNetworkMonitor.getCurrentConnectivity(
                mContext,
                pendingIntentForInternetUp,
                pendingIntentForInternetDown,
                -1);
    }

    @Override
    public boolean isInternetLastKnownUp() {
        // Only the CONNECTED state counts as up; every other state returns false.
        boolean internetUp =
                (AmazonNetworkMonitor.getLastKnownConnectionState(mContext)
                        == AmazonNetworkMonitor.ConnectionState.CONNECTED);
        Log.i(TAG, "isInternetLastKnownUp: " + internetUp);
        return internetUp;
    }

    @Override
    public void registerInternetAvailabilityListener(InternetAvailabilityListener listener) {
        // A duplicate listener is ignored, so it never receives an event twice.
        if (mInternetAvailabilityListenerList.contains(listener)) {
            return;
        }

        if (mInternetAvailabilityListenerList.isEmpty()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.amazon.tv.networkmonitor.INTERNET_DOWN");
            intentFilter.addAction("com.amazon.tv.networkmonitor.INTERNET_UP");
            Log.i(TAG, "Registering InternetAvailability receiver");
            synchronized (mInternetStateChangeReceiverLock) {
                mContext.registerReceiver(mInternetStateChangeReceiver, intentFilter);
                mIsInternetStateChangeReceiverRegistered = true;
            }
        }
        mInternetAvailabilityListenerList.add(listener);
    }

    @Override
    public void unregisterInternetAvailabilityListener(InternetAvailabilityListener listener) {
        // Removing an absent listener is harmless: the receiver is unregistered only while its
        // flag is set.
        mInternetAvailabilityListenerList.remove(listener);
        if (mInternetAvailabilityListenerList.isEmpty()) {
            synchronized (mInternetStateChangeReceiverLock) {
                if (mIsInternetStateChangeReceiverRegistered) {
                    Log.i(TAG, "unregistering GetCurrentConnectivity receiver");
                    mContext.unregisterReceiver(mInternetStateChangeReceiver);
                    mIsInternetStateChangeReceiverRegistered = false;
                }
            }
        }
    }

    /**
     * Safe to call repeatedly, because the flag check makes each call after the first do nothing
     * until the receiver is registered again.
     */
    public void unregisterGetCurrentInternetStatusReceiver() {
        synchronized (mGetCurrentInternetStatusReceiverLock) {
            if (mIsGetCurrentInternetStatusReceiverRegistered) {
                Log.i(TAG, "unregistering Get Current Internet Status Receiver");
                mContext.unregisterReceiver(mGetCurrentInternetStatusReceiver);
                mIsGetCurrentInternetStatusReceiverRegistered = false;
            }
        }
    }
}
