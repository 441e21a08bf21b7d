/*
 * Carries out connect, disconnect, pair and unpair requests for an IDevice by calling a device
 * content provider from AsyncTasks. Device discovery and paired-device listing go through the
 * injected DeviceDiscovery and PairedDeviceGetter. Each task reports its start on the UI thread in
 * onPreExecute, makes the blocking provider calls in doInBackground, and reports the outcome in
 * onPostExecute, all through mConnectivityCallback. That callback and the paired-device callback
 * are plain fields set by the register methods, so they must be set before a task runs or before
 * discovery or listing starts. Only the latest task of each kind is kept, and the stop methods
 * cancel that one.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.DeviceDiscovery;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Connectivity manager that talks to the controller manager's content provider. */
public final class ContentProviderConnectivityManger implements IConnectivityManager {
    public final Context mContext;
    public final DeviceDiscovery mDeviceDiscovery;
    public final PairedDeviceGetter mPairedDeviceGetter;
    /**
     * Set by registerForUpdates and called by every task and by the discovery callback without a
     * null check, so it must be set before any connect, pair, unpair or discovery call.
     */
    public IDeviceConnectivityCallback mConnectivityCallback;
    /**
     * Passed to the getter only on the first getPairedDeviceList after construction or cleanUp, so
     * a later registerForPairedDeviceUpdates does not reach a getter that is already hooked up.
     */
    public PairedDeviceGetter.PairedDeviceCallBack mPairedDeviceCallBack;
    /**
     * Each start method replaces the reference to the task of that kind, so the stop methods reach
     * only the most recently started task.
     */
    public ConnectivityTask mConnectivityTask;
    public PairTask mPairTask;
    public UnpairTask mUnpairTask;

    public ContentProviderConnectivityManger(DeviceDiscovery deviceDiscovery, PairedDeviceGetter pairedDeviceGetter, final Context context) {
        this.mContext = context;
        this.mDeviceDiscovery = deviceDiscovery;
        this.mPairedDeviceGetter = pairedDeviceGetter;
    }

    @Override
    public final void cleanUp() {
        PairedDeviceGetter pairedDeviceGetter = this.mPairedDeviceGetter;
        // A non-null mCallBack marks the receiver as registered, so this does nothing if
        // getPairedDeviceList never ran or cleanUp already ran. Clearing it lets the next
        // getPairedDeviceList register again.
        if (pairedDeviceGetter.mCallBack != null) {
            pairedDeviceGetter.mAppContext.unregisterReceiver(pairedDeviceGetter.mUpdateReceiver);
            pairedDeviceGetter.mCallBack = null;
        }
    }

    @Override
    public final void connectDevice(IDevice device) {
        // An AsyncTask can execute only once, so every request builds a new task. Connect and
        // disconnect share this field, so stopConnecting cancels whichever of them started last.
        this.mConnectivityTask = new ConnectivityTask(true, device);
        this.mConnectivityTask.execute(new Void[0]);
    }

    @Override
    public final void disconnectDevice(IDevice device) {
        this.mConnectivityTask = new ConnectivityTask(false, device);
        this.mConnectivityTask.execute(new Void[0]);
    }

    @Override
    public final void getPairedDeviceList() {
        PairedDeviceGetter pairedDeviceGetter = this.mPairedDeviceGetter;
        // Hook the getter up to device updates the first time it is used
        if (pairedDeviceGetter.mCallBack == null) {
            pairedDeviceGetter.mCallBack = this.mPairedDeviceCallBack;
            // The receiver only accepts this action from senders that hold the permission passed
            // below.
            IntentFilter filter = new IntentFilter("com.amazon.device.controllermanager.DEVICES_UPDATED");
            pairedDeviceGetter.mAppContext.registerReceiver(pairedDeviceGetter.mUpdateReceiver, filter,
                    "com.amazon.device.permission.SEND_BLUETOOTH_STATUS", null);
        }
        // Runs on every call, including the first, after the receiver and callback are in place.
        pairedDeviceGetter.getDevices();
    }

    @Override
    public final void initiateDeviceApplication() {
        Log.i("ConnectivityManager", "Initiate device application method not supported");
    }

    @Override
    public final void pairDevice(IDevice device) {
        this.mPairTask = new PairTask(device);
        this.mPairTask.execute(new Void[0]);
    }

    @Override
    public final void preventRetries() {
        if (this.mPairTask == null) {
            Log.e("ConnectivityManager", "There's no pairing task, how's this possible?");
            return;
        }
        // With the counter at 1, the next failed insert's decrementAndGet reaches 0, so the task
        // returns false after the attempt in progress instead of sleeping and retrying. An insert
        // that succeeds still returns true.
        this.mPairTask.mRetriesLeft.set(1);
    }

    @Override
    public final void registerForPairedDeviceUpdates(PairedDeviceGetter.PairedDeviceCallBack pairedDeviceCallBack) {
        this.mPairedDeviceCallBack = pairedDeviceCallBack;
    }

    @Override
    public final void registerForUpdates(IDeviceConnectivityCallback iDeviceConnectivityCallback) {
        this.mConnectivityCallback = iDeviceConnectivityCallback;
    }

    @Override
    public final void startDiscovery(IDevice.DeviceCategory deviceCategory) {
        DeviceDiscovery deviceDiscovery = this.mDeviceDiscovery;
        // Discovery state is written into DeviceDiscovery before its loader starts, so this run's
        // results go to mDeviceDiscoveryCallBack with the given category.
        deviceDiscovery.mStartTime = System.currentTimeMillis();
        deviceDiscovery.mCallBack = this.mDeviceDiscoveryCallBack;
        deviceDiscovery.mDeviceCategory = deviceCategory;
        LoaderManager loaderManager = deviceDiscovery.mLoaderManager;
        // Id 200 is the discovery loader. An existing one is reset and then restarted, so each
        // startDiscovery does a fresh load instead of reusing the previous result.
        Loader loader = loaderManager.getLoader(200);
        if (loader != null) {
            loader.reset();
        }
        String tag = DeviceDiscovery.TAG;
        // After the reset above, an existing loader always reports isReset, so restartLoader is
        // taken whenever a loader existed and initLoader only when none did.
        if (loader != null && loader.isReset()) {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, "registerForDeviceUpdates: restartLoader");
            }
            loaderManager.restartLoader(200, null, deviceDiscovery);
        } else {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, "registerForDeviceUpdates: initLoader");
            }
            loaderManager.initLoader(200, null, deviceDiscovery);
        }
    }

    @Override
    public final void stopConnecting() {
        // The interrupt wakes the minimum-duration sleep. A cancelled task gets onCancelled
        // instead of onPostExecute, so no success callback fires, though the provider call may
        // already have been made.
        this.mConnectivityTask.cancel(true);
        this.mConnectivityTask = null;
    }

    @Override
    public final void stopDiscovery() {
        this.mDeviceDiscovery.unregisterDeviceUpdates();
    }

    @Override
    public final void stopPairing() {
        if (this.mPairTask == null) {
            Log.e("ConnectivityManager", "No pairing task available to stop!!!");
            return;
        }
        // An interrupt during the 5 s sleep makes doInBackground return false. Because the task is
        // cancelled, neither onPairSuccess nor onPairFail is called.
        this.mPairTask.cancel(true);
        this.mPairTask = null;
    }

    @Override
    public final void stopUnpairing() {
        if (this.mUnpairTask == null) {
            Log.e("ConnectivityManager", "No un-pairing task available to stop!!!");
            return;
        }
        this.mUnpairTask.cancel(true);
        this.mUnpairTask = null;
    }

    @Override
    public final void unpairDevice(IDevice device) {
        this.mUnpairTask = new UnpairTask(device);
        this.mUnpairTask.execute(new Void[0]);
    }

    @Override
    public final void unregisterFromUpdates(IDeviceConnectivityCallback iDeviceConnectivityCallback) {
        this.mDeviceDiscovery.unregisterDeviceUpdates();
    }

    @Override
    public final void updateDeviceFirmware(IDevice iDevice) {
        // Firmware update is handed to another activity through this intent, carrying the address
        // and the raw type bits. Nothing here waits for its result or reports it.
        Intent intent = new Intent("com.amazon.device.bluetoothdfu.action.DFU");
        intent.putExtra("address", iDevice.getAddress());
        intent.putExtra("type", iDevice.getLegacyDeviceType());
        this.mContext.startActivity(intent);
    }

    /**
     * Forwards discovery results to mConnectivityCallback. onDeviceDiscovered has an empty body,
     * so only whole-list updates and scan completion reach the caller.
     */
    public final DeviceDiscovery.DeviceDiscoveryCallBack mDeviceDiscoveryCallBack = new DeviceDiscovery.DeviceDiscoveryCallBack() {
        public final void onDeviceDiscovered(Object obj) {
        }

        @Override
        public final void onDiscoveredDevicesUpdated(IDevice.DeviceCategory deviceCategory, java.util.ArrayList devices) {
            mConnectivityCallback.onDiscoveredDevicesUpdated(deviceCategory, devices);
        }

        @Override
        public final void onScanComplete() {
            mConnectivityCallback.onScanComplete();
        }
    };

    public final class ConnectivityTask extends AsyncTask {
        public final Uri PAIRED_URI = Uri.parse("content://com.amazon.device.controller.provider/device");
        public final boolean mConnect;
        public final IDevice mDevice;
        /**
         * A 2000 ms floor on how long the task runs, so the started state stays visible at least
         * that long.
         */
        public final long MIN_CONNECTING_PROGRESS_TIME_MS = TimeUnit.SECONDS.toMillis(2);

        public ConnectivityTask(boolean connect, IDevice device) {
            this.mConnect = connect;
            this.mDevice = device;
        }

        @Override
        public final Object doInBackground(Object[] objArr) {
            long start = SystemClock.uptimeMillis();
            ContentResolver resolver = ContentProviderConnectivityManger.this.mContext.getContentResolver();
            Bundle args = new Bundle();
            args.putBoolean("connected", this.mConnect);
            String address = this.mDevice.getAddress();
            // Blocking call on the worker thread. Its returned Bundle is not read, so
            // onPostExecute reports success whatever the provider did.
            resolver.call(this.PAIRED_URI, "setConnectedState", address, args);
            long end = SystemClock.uptimeMillis();
            // Example: a call that took 300 ms leaves 1700 ms to sleep. One that took 2500 ms
            // gives -500, so there is no sleep. An interrupt only shortens the wait.
            long remaining = this.MIN_CONNECTING_PROGRESS_TIME_MS - (end - start);
            if (remaining > 0) {
                try {
                    Thread.sleep(remaining);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object obj) {
            // Only success callbacks exist for connect and disconnect.
            if (this.mConnect) {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onConnectSuccess(this.mDevice);
            } else {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onDisconnectSuccess(this.mDevice);
            }
        }

        @Override
        public final void onPreExecute() {
            Log.i("ConnectivityManager", "ConnectivityTask started");
            if (this.mConnect) {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onConnectStarted(this.mDevice);
            } else {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onDisconnectStarted(this.mDevice);
            }
        }
    }

    public final class PairTask extends AsyncTask {
        public final Uri BASE_URI = Uri.parse("content://com.amazon.device.controller.provider/device");
        public final IDevice mDevice;
        /**
         * Counts attempts, not retries: 5 means up to five inserts. preventRetries changes it from
         * the UI thread while the worker loop reads it, which the atomic handles.
         */
        public final AtomicInteger mRetriesLeft = new AtomicInteger(5);

        public PairTask(IDevice device) {
            this.mDevice = device;
        }

        @Override
        public final Object doInBackground(Object[] objArr) {
            ContentValues values = new ContentValues();
            values.put("address", this.mDevice.getAddress());

            while (true) {
                // A non-null URI from insert counts as a successful pair, and null counts as a
                // failed attempt.
                Uri result = ContentProviderConnectivityManger.this.mContext.getContentResolver().insert(BASE_URI, values);
                if (result != null) {
                    return true;
                }
                // Five attempts in all, with a 5 s sleep between failures, so a pair that never
                // succeeds reports failure after about 20 s of sleeping. An interrupt during the
                // sleep ends the loop without further attempts.
                if (this.mRetriesLeft.decrementAndGet() == 0) {
                    return false;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        @Override
        public final void onPostExecute(Object obj) {
            // doInBackground returns only true or false, so the unboxing never meets null.
            Boolean result = (Boolean) obj;
            if (result) {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onPairSuccess(this.mDevice);
            } else {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onPairFail(this.mDevice);
            }
        }

        @Override
        public final void onPreExecute() {
            Log.i("ConnectivityManager", "PairTask started");
            // Discovery is stopped and the UI is told pairing began, on the UI thread, before any
            // insert runs.
            ContentProviderConnectivityManger.this.stopDiscovery();
            ContentProviderConnectivityManger.this.mConnectivityCallback.onPairStarted(this.mDevice);
        }
    }

    public final class UnpairTask extends AsyncTask {
        public final Uri BASE_URI = Uri.parse("content://com.amazon.device.controller.provider/device");
        public final IDevice mDevice;

        public UnpairTask(IDevice device) {
            this.mDevice = device;
        }

        @Override
        public final Object doInBackground(Object[] objArr) {
            // The address travels as a query parameter of the delete URI; the selection and its
            // arguments are passed as null.
            Uri.Builder builder = this.BASE_URI.buildUpon().appendQueryParameter("address", this.mDevice.getAddress());
            if (this.mDevice.hasIrBlaster()) {
                if (Log.isLoggable("ConnectivityManager", Log.DEBUG)) {
                    Log.d("ConnectivityManager", "Sending wipe command as part of manual unpair");
                }
                // Devices for which hasIrBlaster is true also send the wipe and no_wait
                // parameters.
                builder.appendQueryParameter("wipe", "true").appendQueryParameter("no_wait", "true");
            }
            Uri uri = builder.build();
            // Up to ten deletes, one second apart, so a delete that keeps failing reports failure
            // after about 9 s of sleeping.
            AtomicInteger retriesLeft = new AtomicInteger(10);

            while (true) {
                int deleteCount = ContentProviderConnectivityManger.this.mContext.getContentResolver().delete(uri, null, null);
                // Only exactly one deleted row counts as success; 0 rows, or more than one, leads
                // to a retry.
                if (deleteCount == 1) {
                    return true;
                }
                if (retriesLeft.decrementAndGet() == 0) {
                    return false;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        @Override
        public final void onPostExecute(Object obj) {
            Boolean result = (Boolean) obj;
            if (result) {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onUnpairSuccess(this.mDevice);
            } else {
                ContentProviderConnectivityManger.this.mConnectivityCallback.onUnpairFail(this.mDevice);
            }
        }

        @Override
        public final void onPreExecute() {
            if (Log.isLoggable("ConnectivityManager", Log.DEBUG)) {
                Log.d("ConnectivityManager", "UnpairTask started");
            }
            ContentProviderConnectivityManger.this.stopDiscovery();
            // Unlike onPairStarted, this callback is given no device.
            ContentProviderConnectivityManger.this.mConnectivityCallback.onUnpairStarted();
        }
    }
}
