/*
 * Wipes paired remotes through the ConnectivityManager service as one step of a factory reset, and
 * reports completion to a registered RemoteWipeCallback. The constructor binds to the service and
 * starts a dedicated handler thread. Once the service reports connected, the event callback is
 * registered, and only its wipe-complete handler acts. wipeRemotes posts the wipe request to that
 * thread after 250 ms and issues it only if the service is connected by then. Completion is
 * forwarded to the registered callback, so registerRemoteWipeCallback must come before the wipe
 * finishes. cleanUp cancels pending work and releases the manager.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.amazon.connectivitymanager.ConnectivityEventCallback;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.connectivitymanager.RemoteServiceStatusCallback;
import com.amazon.tv.settings.v2.tv.FactoryResetService;

import java.util.List;

public final class ConnectivityControllerFactoryResetHelper implements IFactoryResetHelper {
    private static final String LOG_TAG = "CC_FactoryReset";
    /**
     * Listener that is registered with the service once it connects; every event except wipe
     * completion is ignored.
     */
    public final ConnectivityEventCallback mConnectivityEventCallback = new ConnectivityEventCallback() {
        @Override
        public final void onScanComplete(final int[] ids, final List<RemoteDevice> deviceList) {
        }

        @Override
        public final void onConnectedDevicesList(final int[] ids, final List<RemoteDevice> connectedDeviceList) {
        }

        @Override
        public final void onConnectStateSystemChanged(final RemoteDevice[] remoteDevices, final int state) {
        }

        @Override
        public final void onConnectStateChanged(final RemoteDevice remoteDevice, final int state) {
        }

        @Override
        public final void onDeviceAdded(final RemoteDevice remoteDevice) {
        }

        @Override
        public final void onDeviceDeleted(final RemoteDevice remoteDevice) {
        }

        @Override
        public final void onPairStateChanged(final RemoteDevice remoteDevice, final int state) {
        }

        @Override
        public final void onBatteryLevelChange(final RemoteDevice remoteDevice, final int level) {
        }

        @Override
        public final void onVersionUpdated(final RemoteDevice remoteDevice, final int version) {
        }

        @Override
        public final void onHeadphonePlugged(final RemoteDevice remoteDevice, final boolean headphonePlugged) {
        }

        @Override
        public final void onRemoteUpdateStarted(final RemoteDevice remoteDevice, final boolean isHidDevice) {
        }

        @Override
        public final void onRemoteWipeComplete() {
            Log.i(ConnectivityControllerFactoryResetHelper.LOG_TAG, "Received wipe Complete callback");
            // cleanUp sets the manager to null, so a completion event that arrives after cleanup
            // is logged and dropped rather than forwarded.
            if (ConnectivityControllerFactoryResetHelper.this.mConnectivityManager == null) {
                Log.d(ConnectivityControllerFactoryResetHelper.LOG_TAG, "Invalid onRemoteWipeComplete callback!!!");
            } else if (ConnectivityControllerFactoryResetHelper.this.mRemoteWipeCallback == null) {
                Log.d(ConnectivityControllerFactoryResetHelper.LOG_TAG, "Callback not registered.");
            } else {
                // The service's callback records the wipe and, once the account is deregistered
                // too, moves on to the master clear.
                Log.i(FactoryResetService.TAG, "Controller wiped");
                ConnectivityControllerFactoryResetHelper.this.mRemoteWipeCallback.onRemoteWiped();
            }
        }
    };
    /**
     * Set to null by cleanUp, so code that runs after cleanup has to check for null before using
     * it.
     */
    public ConnectivityManager mConnectivityManager;
    /**
     * Bound to the looper of the dedicated "CC_FactoryResetThread", so delayed wipe requests run
     * there rather than on the caller's thread.
     */
    public final Handler mHandler;
    /**
     * Holds the last connected flag the service reported, and gates both the wipe request and
     * cleanUp.
     */
    public boolean mIsServiceConnected;
    public RemoteWipeCallback mRemoteWipeCallback;

    public ConnectivityControllerFactoryResetHelper(Context context) {
        RemoteServiceStatusCallback remoteServiceStatusCallback = new RemoteServiceStatusCallback() {
            @Override
            public final void onRemoteServiceConnected(final boolean isConnected) {
                // The flag is stored even when it is false, so a reported disconnect also blocks
                // later wipes; the event callback is registered only on true.
                ConnectivityControllerFactoryResetHelper.this.mIsServiceConnected = isConnected;
                if (ConnectivityControllerFactoryResetHelper.this.mIsServiceConnected) {
                    Log.i(ConnectivityControllerFactoryResetHelper.LOG_TAG, "Remote service connected");
                    ConnectivityControllerFactoryResetHelper.this.mConnectivityManager.registerConnectivityEventCallback(ConnectivityControllerFactoryResetHelper.this.mConnectivityEventCallback);
                }
            }
        };
        this.mConnectivityManager = new ConnectivityManager(context, remoteServiceStatusCallback);
        HandlerThread handlerThread = new HandlerThread("CC_FactoryResetThread");
        handlerThread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // thread must be started first, as it is on the line above.
        this.mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public final void wipeRemotes() {
        // The connected check happens when the runnable runs, not when wipeRemotes is called, so a
        // service that connects within the 250 ms still gets the wipe. If it is not connected by
        // then, the request is only logged: it is not retried and no callback fires.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (ConnectivityControllerFactoryResetHelper.this.mIsServiceConnected) {
                    ConnectivityControllerFactoryResetHelper.this.mConnectivityManager.remoteWipe();
                } else {
                    Log.e(ConnectivityControllerFactoryResetHelper.LOG_TAG, "Cannot wipe remotes...Remote service not connected!");
                }
            }
        }, 250L);
    }

    @Override
    public final void cleanUp() {
        // Does nothing unless the service is connected and the manager still exists, so a second
        // call has no effect.
        if (this.mIsServiceConnected && this.mConnectivityManager != null) {
            // Dropping any queued wipe request first keeps it from running against a manager that
            // is being released.
            this.mHandler.removeCallbacksAndMessages(null);
            this.mConnectivityManager.unregisterConnectivityEventCallback();
            Log.i(LOG_TAG, "Cleaning up");
            this.mConnectivityManager.cleanup();
            this.mConnectivityManager = null;
            this.mIsServiceConnected = false;
        }
    }

    @Override
    public final void registerRemoteWipeCallback(RemoteWipeCallback remoteWipeCallback) {
        // Replaces any earlier callback, because only one listener is held at a time.
        this.mRemoteWipeCallback = remoteWipeCallback;
    }

    @Override
    public final void unregisterRemoteWipeCallback() {
        // After this, a wipe completion is logged as "Callback not registered." and dropped.
        this.mRemoteWipeCallback = null;
    }
}
