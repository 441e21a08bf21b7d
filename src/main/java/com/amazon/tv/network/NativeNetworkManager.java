/*
 * Tracks internet reachability through ConnectivityManager default-network callbacks, counting a
 * network as online only when it carries NET_CAPABILITY_VALIDATED. A long-lived callback stays
 * registered while any availability listener exists and fans up and down events out to those
 * listeners. A second callback stays registered while any current-state query is pending: it
 * answers all pending queries true as soon as validated internet appears, and otherwise each query
 * gets false from its own ConnectivityTimeoutRunnable after five seconds. Each system callback is
 * registered when its list gains a first entry and unregistered when the list becomes empty.
 * checkConnectivity may show an alert dialog that can lead to network settings.
 */
package com.amazon.tv.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.v2.R;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public final class NativeNetworkManager extends NetworkManager {

    /**
     * Five seconds expressed as 5000 milliseconds, the unit Handler.postDelayed expects.
     */
    public static final int DEFAULT_FAILURE_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(5);
    /**
     * Global setting key; when its value equals PENDING_TRANSITION_TRUE, the dialog's settings
     * button starts the frozen-mode transition instead of the Wi-Fi picker.
     */
    public static final String SETTING_PENDING_FROZEN_MODE_TRANSITION =
            "oobe_pending_frozen_mode_transition";
    public static final int PENDING_TRANSITION_TRUE = 1;
    public final String TAG = getClass().getSimpleName();
    public final Context mContext;
    public final ConnectivityManager mConnectivityManager;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread constructing this
     * manager, so every timeout runs on that thread.
     */
    public final Handler mHandler = new Handler();
    /**
     * Holds every timeout posted by getCurrentInternetConnectivity, so a validated network can
     * remove all of them from mHandler at once; copy-on-write lets entries be added while another
     * thread iterates.
     */
    public final CopyOnWriteArrayList<Runnable> mGetCurrentInternetConnectivityTimeoutRunnableList
            = new CopyOnWriteArrayList<>();

    /**
     * mInternetAvailabilityCallback is the primary registered callback
     * that lives as long as listener are registered
     */
    public final NetworkCallback mInternetAvailabilityCallback = new NetworkCallback() {

        // Only a validated network triggers onInternetUp here; a network without validation is
        // ignored rather than reported as down, which leaves the down signal to
        // onCapabilitiesChanged or onLost.
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.i(TAG, "Network available");
            NetworkCapabilities networkCapabilities =
                    mConnectivityManager.getNetworkCapabilities(network);
            // isInternetUp returns false for null capabilities, which is what
            // getNetworkCapabilities yields for a network it no longer knows.
            boolean isInternetAvailable = isInternetUp(networkCapabilities);
            if (!isInternetAvailable) {
                return;
            }
            for (InternetAvailabilityListener listener : mInternetAvailabilityListenerList) {
                listener.onInternetUp();
            }
        }

        // Fires on every capability change, so listeners can receive onInternetUp repeatedly for
        // the same network; when VALIDATED is absent they receive onInternetDown instead.
        @Override
        public void onCapabilitiesChanged(
                Network network, NetworkCapabilities networkCapabilities) {

            super.onCapabilitiesChanged(network, networkCapabilities);

            if (networkCapabilities == null) {
                return;
            }

            boolean state = networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            Log.i(TAG, "onCapabilitiesChanged: internet available: " + state);
            for (InternetAvailabilityListener listener : mInternetAvailabilityListenerList) {
                if (state) {
                    listener.onInternetUp();
                } else {
                    listener.onInternetDown();
                }
            }
        }

        @Override
        public void onLost(Network network) {
            super.onAvailable(network);
            Log.i(TAG, "Network lost");
            // Losing the default network tells every registered listener that the internet is
            // down.
            for (InternetAvailabilityListener listener : mInternetAvailabilityListenerList) {
                listener.onInternetDown();
            }
        }
    };

    /**
     * mGetCurrentInternetConnectivityCallback answers the pending current-connectivity
     * queries as soon as the internet is seen to be up.
     */
    public final NetworkCallback mGetCurrentInternetConnectivityCallback =
            new NetworkCallback() {

                // When validated internet appears, pending timeouts are removed before any query
                // is answered, so none of them can fire false after the true result.
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    NetworkCapabilities networkCapabilities =
                            mConnectivityManager.getNetworkCapabilities(network);
                    boolean isInternetAvailable = isInternetUp(networkCapabilities);
                    if (isInternetAvailable) {
                        for (Runnable runnable : mGetCurrentInternetConnectivityTimeoutRunnableList) {
                            mHandler.removeCallbacks(runnable);
                        }
                        mGetCurrentInternetConnectivityTimeoutRunnableList.clear();

                        for(CurrentInternetStateQueryCallback callback : mCurrentInternetStateQueryCallbackList) {
                            callback.onResult(true);
                        }
                        // The callback list is cleared and the system network callback is
                        // unregistered, so the next query can register it again.
                        if (!mCurrentInternetStateQueryCallbackList.isEmpty()) {
                            mCurrentInternetStateQueryCallbackList.clear();
                            mConnectivityManager.unregisterNetworkCallback(this);
                        }
                    } else {
                        Log.i(TAG, "Network available, but internet cannot be reached");
                    }
                }

                // Covers a network that gains validation after it was first reported available; a
                // change to an unvalidated state answers nothing and leaves each query's timeout
                // to report false.
                @Override
                public void onCapabilitiesChanged(
                        Network network, NetworkCapabilities networkCapabilities) {

                    super.onCapabilitiesChanged(network, networkCapabilities);
                    boolean state = isInternetUp(networkCapabilities);
                    Log.i(TAG, "onCapabilitiesChanged: internet available: " + state);
                    if (state) {
                        for (Runnable runnable : mGetCurrentInternetConnectivityTimeoutRunnableList) {
                            mHandler.removeCallbacks(runnable);
                        }
                        mGetCurrentInternetConnectivityTimeoutRunnableList.clear();

                        for(CurrentInternetStateQueryCallback callback : mCurrentInternetStateQueryCallbackList) {
                            callback.onResult(true);
                        }
                        if (!mCurrentInternetStateQueryCallbackList.isEmpty()) {
                            mCurrentInternetStateQueryCallbackList.clear();
                            mConnectivityManager.unregisterNetworkCallback(this);
                        }
                    }
                }
            };

    /**
     * No system callback is registered here; each one is registered only when its first listener
     * or query arrives.
     */
    public NativeNetworkManager(ConnectivityManager connectivityManager, Context context) {
        mContext = context;
        mConnectivityManager = connectivityManager;
    }

    /**
     * Removing the last pending query unregisters the query callback; the query's timeout stays
     * posted, but when it runs, ConnectivityTimeoutRunnable finds the callback gone and does
     * nothing.
     */
    @Override
    public void cancelGetCurrentInternetConnectivity(CurrentInternetStateQueryCallback callback) {
        // Returning on an empty list avoids unregistering a callback that is not registered, which
        // ConnectivityManager rejects with an exception.
        if (mCurrentInternetStateQueryCallbackList.isEmpty()) {
            Log.i(TAG, "No active callbacks returning");
            return;
        }
        mCurrentInternetStateQueryCallbackList.remove(callback);
        if (mCurrentInternetStateQueryCallbackList.isEmpty()) {
            Log.i(TAG, "unregistering Get Current Connectivity Listener");
            mConnectivityManager.unregisterNetworkCallback(mGetCurrentInternetConnectivityCallback);
        }
    }

    @Override
    public void checkConnectivity(NetworkDownDialogBehavior networkDownDialogBehavior) {
        // CHECK_IMMEDIATE and SHOW_ALWAYS both read the active network synchronously and show the
        // dialog only when it is not validated, while SUPPRESS shows nothing.
        switch (networkDownDialogBehavior) {
        case CHECK_IMMEDIATE:
            // When the calling package is the OOBE package, CHECK_IMMEDIATE never shows the
            // dialog, whereas SHOW_ALWAYS still can.
            if ("com.amazon.tv.oobe".equals(mContext.getPackageName())) {
                Log.i(TAG, "checkConnectivity called from OOBE, returning");
                return;
            }
            // falls through to the check done for SHOW_ALWAYS
        case SHOW_ALWAYS:
            boolean isInternetLastKnownUp = isInternetLastKnownUp();
            Log.i(TAG, "checkConnectivity: isInternetLastKnownUp - " + isInternetLastKnownUp);
            if (!isInternetLastKnownUp) {
                showNetworkLostDialog();
            }
            break;
        case SUPPRESS:
            break;
        default:
            break;
        }
    }

    @Override
    public void getCurrentInternetConnectivity(CurrentInternetStateQueryCallback callback) {
        if (!mCurrentInternetStateQueryCallbackList.contains(callback)) {
            if (mCurrentInternetStateQueryCallbackList.isEmpty()) {
                Log.i(TAG, "registering Get Current Connectivity Listener");
                // registerDefaultNetworkCallback reports an existing default network through
                // onAvailable, so an already validated network answers the query well before the
                // timeout.
                mConnectivityManager.registerDefaultNetworkCallback(
                        mGetCurrentInternetConnectivityCallback);
            }
            mCurrentInternetStateQueryCallbackList.add(callback);
        }
        ConnectivityTimeoutRunnable getCurrentConnectivityTimeoutRunnable =
                new ConnectivityTimeoutRunnable(this, callback);
        mGetCurrentInternetConnectivityTimeoutRunnableList.add(getCurrentConnectivityTimeoutRunnable);
        mHandler.postDelayed(getCurrentConnectivityTimeoutRunnable, DEFAULT_FAILURE_TIMEOUT);
    }

    @Override
    public boolean isInternetLastKnownUp() {
        // A synchronous snapshot: with no active network the capabilities are null, and
        // isInternetUp turns that into false.
        NetworkCapabilities networkCapabilities =
                mConnectivityManager.getNetworkCapabilities(
                        mConnectivityManager.getActiveNetwork());
        return isInternetUp(networkCapabilities);
    }

    @Override
    public void registerInternetAvailabilityListener(InternetAvailabilityListener listener) {
        // A duplicate listener is ignored, so each listener receives every event exactly once.
        if (mInternetAvailabilityListenerList.contains(listener)) {
            return;
        }

        // Only the first listener registers the system callback; later listeners join the same
        // registration.
        if (mInternetAvailabilityListenerList.isEmpty()) {
            Log.i(TAG, "registering Internet Availability Listener");
            mConnectivityManager.registerDefaultNetworkCallback(mInternetAvailabilityCallback);
        }
        mInternetAvailabilityListenerList.add(listener);
    }

    @Override
    public void unregisterInternetAvailabilityListener(InternetAvailabilityListener listener) {

        // Returning on an empty list keeps unregisterNetworkCallback from being called for a
        // callback that is not registered.
        if (mInternetAvailabilityListenerList.isEmpty()) {
            Log.i(TAG, "No active listeners returning");
            return;
        }

        mInternetAvailabilityListenerList.remove(listener);
        // The system callback is unregistered only after the last listener is removed.
        if (mInternetAvailabilityListenerList.isEmpty()) {
            Log.i(TAG, "unregistering Internet Availability Listener");
            mConnectivityManager.unregisterNetworkCallback(mInternetAvailabilityCallback);
        }
    }

    /**
     * Builds the network-down dialog; device types listed in RseCaps get the ethernet wording and
     * only a dismiss button.
     */
    public void showNetworkLostDialog() {
        Context context = mContext;
        Resources resources = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title;
        String message;

        boolean isInternetConfigDisabled =
                RseCaps.NETWORK_SETTINGS_DISABLED_DEVICES.contains(
                        DeviceInfo.getInstance().getDeviceType());

        if (isInternetConfigDisabled) {
            title = resources.getString(R.string.rse_ethernet_down_dialog_title);
            message = resources.getString(R.string.rse_ethernet_down_dialog_desc);
        } else {
            title = resources.getString(R.string.network_down_dialog_title);
            message = resources.getString(R.string.network_down_dialog_desc);
        }

        builder.setTitle(title);
        builder.setMessage(message);

        // Don't attempt to allow the user to enter wifi settings on devices
        // listed in RseCaps#NETWORK_SETTINGS_DISABLED_DEVICES.
        if (!isInternetConfigDisabled) {
            builder.setPositiveButton(
                    resources.getString(R.string.network_down_dialog_btn_network_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The setting reads as 0 when absent, so only an explicit value of 1
                            // routes to the OOBE frozen-mode action.
                            boolean isOOBEFrozen =
                                    Settings.Global.getInt(
                                            mContext.getApplicationContext().getContentResolver(),
                                            SETTING_PENDING_FROZEN_MODE_TRANSITION,
                                            0) == PENDING_TRANSITION_TRUE;

                            Intent intent;
                            if (isOOBEFrozen) {
                                Log.i(TAG, "Taking to oobe network screen");
                                intent =
                                        new Intent(
                                                "com.amazon.tv.oobe.action.TRANSITION_FROZEN_MODE");
                            } else {
                                Log.i(TAG, "Taking to settings network screen");
                                intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                            }
                            // mContext may not be an Activity, and starting an activity from any
                            // other context without FLAG_ACTIVITY_NEW_TASK throws.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    });
        }

        builder.setNegativeButton(
                resources.getString(R.string.network_down_dialog_btn_dismiss),
                new DismissClickListener());

        Dialog dialog = builder.create();

        // A non-Activity context has no window token, so the dialog must become a system-level
        // window; apps targeting O or later must use TYPE_APPLICATION_OVERLAY in place of
        // TYPE_SYSTEM_ALERT.
        if (!(context instanceof Activity)) {
            if (mContext.getApplicationContext().getApplicationInfo().targetSdkVersion
                    < Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                dialog.getWindow()
                        .setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        }
        dialog.show();
        // android.R.id.button2 is the negative button, which exists only once show has built the
        // dialog's views; focusing it makes dismiss the default choice on a D-pad.
        Button dismissButton =  dialog.findViewById(android.R.id.button2);
        dismissButton.requestFocus();
    }

    /**
     * NET_CAPABILITY_VALIDATED means the system has confirmed that the network reaches the
     * internet; null capabilities count as no internet.
     */
    public boolean isInternetUp(NetworkCapabilities networkCapabilities) {
        boolean isInternetAvailable;
        if (networkCapabilities == null) {
            Log.e(TAG, "networkCapabilities is null;  isInternetUp: false");
            isInternetAvailable = false;
        } else {
            isInternetAvailable =
                    networkCapabilities.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            Log.i(TAG, "isInternetUp: " + isInternetAvailable);
        }
        return isInternetAvailable;
    }
}
