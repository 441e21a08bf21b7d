/*
 * Finds the addresses of connected remote devices whose category list contains 11, and reports
 * them through a registered Remote413PairedStateCallback. Construction records a start time and
 * binds to the ConnectivityManager service; on connection, the elapsed bind time is recorded as a
 * timer metric. getRemote413PairedState polls for the connection every 500 ms. Once connected, it
 * registers for connection events and runs an AsyncTask that reads the connected device list in
 * the background and reports a non-empty result on the main thread. Later connection events for a
 * matching paired device also report that device, so the callback can fire more than once. If the
 * service never connects, a counter metric is recorded and the callback receives false with a null
 * list.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.amazon.connectivitymanager.ConnectivityEventCallback;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.connectivitymanager.RemoteServiceStatusCallback;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ConnectivityControllerRemote413PairedStateGetter implements IRemote413PairedStateGetter {
    public static final String TAG = Utils.getSafeTag("ConnectivityControllerRemote413PairedStateGetter");
    public Remote413PairedStateCallback mCallback;
    /**
     * Only onConnectStateChanged acts here. It does not look at its state argument; it reports a
     * device whenever the device has category 11 and getPairedState() returns 1.
     */
    public final ConnectivityEventCallback mConnectivityCallback = new ConnectivityEventCallback() {
        @Override
        public final void onScanComplete(final int[] ids, final List<RemoteDevice> list) {
        }

        @Override
        public final void onConnectedDevicesList(final int[] ids, final List<RemoteDevice> connectedDeviceList) {
        }

        @Override
        public final void onPairStateChanged(final RemoteDevice remoteDevice, final int state) {
        }

        @Override
        public final void onConnectStateSystemChanged(final RemoteDevice[] remoteDevices, final int state) {
        }

        @Override
        public final void onConnectStateChanged(final RemoteDevice remoteDevice, final int state) {
            if (remoteDevice == null) {
                Log.i(ConnectivityControllerRemote413PairedStateGetter.TAG, "Remote device is null. Ignoring connections state change.");
                return;
            }
            if (ConnectivityControllerRemote413PairedStateGetter.this.is413Device(remoteDevice) && remoteDevice.getPairedState() == 1 && ConnectivityControllerRemote413PairedStateGetter.this.mCallback != null) {
                // Reports a one-element list holding only this device's address.
                List<String> deviceAddressList = Arrays.asList(remoteDevice.getAddress());
                ConnectivityControllerRemote413PairedStateGetter.this.mCallback.onResult(true, deviceAddressList);
            }
        }

        @Override
        public final void onDeviceAdded(final RemoteDevice remoteDevice) {
        }

        @Override
        public final void onDeviceDeleted(final RemoteDevice remoteDevice) {
        }

        @Override
        public final void onBatteryLevelChange(final RemoteDevice remoteDevice, final int level) {
        }

        @Override
        public final void onVersionUpdated(final RemoteDevice remoteDevice, final int version) {
        }

        @Override
        public final void onHeadphonePlugged(final RemoteDevice remoteDevice, final boolean state) {
        }

        @Override
        public final void onRemoteUpdateStarted(final RemoteDevice remoteDevice, final boolean isHidDevice) {
        }

        @Override
        public final void onRemoteWipeComplete() {
        }
    };
    public final ConnectivityManager mConnectivityManager;
    /**
     * An elapsedRealtime baseline taken just before binding; this clock is monotonic, so
     * wall-clock changes don't skew the measured bind time.
     */
    public final long mConnectivityCtrlServiceBindStartTime;
    public final Context mContext;
    public boolean mRemoteServiceConnected;
    /**
     * Counts retries across calls and is never reset. The first call sets it to 1, and a retry is
     * scheduled while it stays below 30, so the 30th call, about 14.5 s after the first, gives up.
     * Any later call fails at once.
     */
    public int mQueryAttempts = 0;

    public ConnectivityControllerRemote413PairedStateGetter(Context context) {
        this.mContext = context;
        RemoteServiceStatusCallback remoteServiceStatusCallback = new RemoteServiceStatusCallback() {
            @Override
            public final void onRemoteServiceConnected(final boolean isConnected) {
                ConnectivityControllerRemote413PairedStateGetter.this.mRemoteServiceConnected = isConnected;
                if (ConnectivityControllerRemote413PairedStateGetter.this.mRemoteServiceConnected) {
                    Context context = ConnectivityControllerRemote413PairedStateGetter.this.mContext;
                    // Bind duration measured from the constructor's timestamp: for example, a bind
                    // started at 1000 ms and connected at 1350 ms records 350 ms.
                    long elapsedRealtime = SystemClock.elapsedRealtime() - ConnectivityControllerRemote413PairedStateGetter.this.mConnectivityCtrlServiceBindStartTime;
                    MinervaMetricHelper.recordTimerMetrics(context, "wvdtkq44", "lyyb/2/02330400", "timer", elapsedRealtime, Collections.singletonList(Pair.create("timerKey", "connectivity_ctrl_service_bind_timer")));
                    Log.i(ConnectivityControllerRemote413PairedStateGetter.TAG, "ConnectivityController service connected.");
                }
            }
        };
        this.mConnectivityCtrlServiceBindStartTime = SystemClock.elapsedRealtime();
        this.mConnectivityManager = new ConnectivityManager(context, remoteServiceStatusCallback);
    }

    private boolean is413Device(final RemoteDevice remoteDevice) {
        boolean is413 = false;
        // Scans every category and returns true if any of them equals 11.
        for (int category : remoteDevice.getCategory()) {
            if (category == 11) {
                is413 = true;
            }
        }
        return is413;
    }

    @Override
    public final void registerRemote413ResultCallback(Remote413PairedStateCallback remote413PairedStateCallback) {
        this.mCallback = remote413PairedStateCallback;
    }

    @Override
    public final void unregisterRemote413ResultCallback() {
        this.mCallback = null;
    }

    @Override
    public final void getRemote413PairedState() {
        // Each call made while connected registers the event callback again and starts a new task.
        if (this.mRemoteServiceConnected) {
            this.mConnectivityManager.registerConnectivityEventCallback(this.mConnectivityCallback);
            // The task keeps the callback that is registered at launch time and uses it for its
            // result.
            new Remote413PairedStateGetterTask(this.mCallback).execute(new Void[0]);
        } else if (++this.mQueryAttempts < 30) {
            // Service not bound yet: retry every 500 ms, giving up after 30 attempts
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ConnectivityControllerRemote413PairedStateGetter.this.getRemote413PairedState();
                }
            }, 500);
        } else {
            Log.e(TAG, "Timeout occurred waiting to establish connection with ConnectivityCtrlService.");
            MinervaMetricHelper.recordCounterMetrics(this.mContext, "wvdtkq44", "gken/2/02330400", "userCounter", Collections.singletonList(Pair.create("userKey", "connectivity_ctrl_service_bind_timed_out")));
            // With no registered callback, a timeout is only logged and counted.
            if (this.mCallback != null) {
                this.mCallback.onResult(false, null);
            }
        }
    }

    @Override
    public final void destroy() {
        if (this.mConnectivityManager != null) {
            // Any exception from cleanup or unregistering is logged and swallowed. If cleanup
            // throws, the unregister call is skipped.
            try {
                this.mConnectivityManager.cleanup();
                this.mConnectivityManager.unregisterConnectivityEventCallback();
            } catch (Exception e) {
                Log.e(TAG, "Unable to clean up ConnectivityController");
            }
        }
    }

    /**
     * Runs the device query off the main thread, and delivers the result on the main thread
     * through onPostExecute.
     */
    public final class Remote413PairedStateGetterTask extends AsyncTask<Void, List<String>, List<String>> {
        /**
         * A snapshot taken when the task is created, separate from the outer field of the same
         * name.
         */
        public final Remote413PairedStateCallback mCallback;

        public Remote413PairedStateGetterTask(Remote413PairedStateCallback remote413PairedStateCallback) {
            this.mCallback = remote413PairedStateCallback;
        }

        private List<String> doBackgroundTask() {
            ArrayList<String> arrayList = new ArrayList<>();
            // This check reads the outer field, not the snapshot, so unregistering before the
            // background work runs yields an empty list and therefore no callback.
            if (ConnectivityControllerRemote413PairedStateGetter.this.mCallback == null) {
                Log.e(ConnectivityControllerRemote413PairedStateGetter.TAG, "Unregistered the callback?");
            } else {
                List<RemoteDevice> connectedDeviceList = ConnectivityControllerRemote413PairedStateGetter.this.mConnectivityManager.getConnectedDeviceList(0, null);
                // A null list from the service becomes an empty result instead of an error.
                if (connectedDeviceList == null) {
                    Log.e(ConnectivityControllerRemote413PairedStateGetter.TAG, "Received connectedDeviceList as null, returning empty list");
                } else {
                    for (RemoteDevice remoteDevice : connectedDeviceList) {
                        if (ConnectivityControllerRemote413PairedStateGetter.this.is413Device(remoteDevice)) {
                            arrayList.add(remoteDevice.getAddress());
                        }
                    }
                }
            }
            return arrayList;
        }

        @Override
        public final List<String> doInBackground(final Void[] params) {
            return doBackgroundTask();
        }

        @Override
        public final void onPostExecute(final List<String> result) {
            List<String> deviceAddressList = result;
            // An empty result produces no callback at all, so a caller with no matching devices
            // hears nothing more unless a later connection event reports one.
            if (!deviceAddressList.isEmpty() && this.mCallback != null) {
                this.mCallback.onResult(true, deviceAddressList);
            }
        }
    }
}
