/*
 * Collects the addresses of connected devices whose type has any bit of 0x1a400, read from the
 * device content provider, and hands them to a registered callback. getRemote413PairedState
 * registers a receiver for DEVICES_UPDATED and starts a query, and each later broadcast starts
 * another. Queries run on AsyncTask's serial executor, so they finish in the order they started.
 * Each task captures the callback current at its creation. The mCallbackAnswered flag, shared by
 * all tasks, is reset only by registerRemote413ResultCallback.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the addresses of connected remote 413 devices, read from the controller manager
 * content provider on request and on every DEVICES_UPDATED broadcast.
 */
public final class ControllerManagerRemote413PairedStateGetter implements IRemote413PairedStateGetter {
    public static final String TAG = Utils.getSafeTag("ControllerManagerRemote413PairedStateGetter");
    public final DeviceUpdatedReceiver mDeviceUpdatedReceiver = new DeviceUpdatedReceiver();
    public final Context mContext;
    /**
     * Set once a non-empty result has been delivered. It is read and written only in onPostExecute
     * on the UI thread and in registerRemote413ResultCallback.
     */
    public boolean mCallbackAnswered;
    public Remote413PairedStateCallback mCallback;
    private boolean mReceiverRegistered;

    public ControllerManagerRemote413PairedStateGetter(Context context) {
        mContext = context;
    }

    @Override
    public void destroy() {
        // The receiver is only registered in getRemote413PairedState, so it is unregistered only
        // if that was called.
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mDeviceUpdatedReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void getRemote413PairedState() {
        final IntentFilter intentFilter = new IntentFilter("com.amazon.device.controllermanager.DEVICES_UPDATED");
        // The receiver is registered before the first query starts, so a broadcast that arrives
        // during that query starts another query instead of being missed.
        mContext.registerReceiver(mDeviceUpdatedReceiver, intentFilter);
        mReceiverRegistered = true;
        // The task keeps the callback current at this moment, so a callback registered afterwards
        // does not reach a task that has already started.
        new Remote413PairedStateGetterTask(mContext, mCallback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void registerRemote413ResultCallback(final Remote413PairedStateCallback callback) {
        // Clearing the flag lets the next non-empty result answer this callback.
        mCallback = callback;
        mCallbackAnswered = false;
    }

    @Override
    public void unregisterRemote413ResultCallback() {
        // Tasks already created keep their own callback reference and can still answer it.
        mCallback = null;
    }

    public static final Uri PAIRED_URI = Uri.parse("content://com.amazon.device.controller.provider/device");

    public final class DeviceUpdatedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Intents with no action are dropped. The filter already limits the action, so the
            // equals test below is a second check.
            if (action == null) {
                return;
            }

            if (action.equals("com.amazon.device.controllermanager.DEVICES_UPDATED")) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Got DEVICES_UPDATED broadcast");
                }

                new Remote413PairedStateGetterTask(mContext, mCallback)
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    public final class Remote413PairedStateGetterTask extends AsyncTask<Void, Void, List> {
        public final Remote413PairedStateCallback mCallback;
        public final Context mContext;
        /**
         * Each task gets a fresh list, so its result holds only the rows from its own query.
         */
        public final ArrayList mPairedDeviceAddressList = new ArrayList<>();

        public Remote413PairedStateGetterTask(Context context, Remote413PairedStateCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        public final List doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(PAIRED_URI, null, null, null, null);
                // A null cursor or zero rows gives an empty list, which onPostExecute never
                // delivers.
                if (cursor != null && cursor.getCount() > 0) {
                    // The type mask used below is the same one that
                    // ControllerManagerDevice.hasIrBlaster tests.
                    while (cursor.moveToNext()) {
                        // column 1 stores the devices types
                        boolean isRemote413 = (cursor.getInt(1) & 0x0001a400) != 0;
                        // column 5 stores whether the device is currently connected
                        boolean isConnected = cursor.getInt(5) != 0;

                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "isRemote413: " + isRemote413 + "; isConnected:" + isConnected);
                        }

                        // A device that matches the type but is not connected is left out.
                        if (isRemote413 && isConnected) {
                            // column 2 stores the device address
                            mPairedDeviceAddressList.add(cursor.getString(2));
                        }
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading its rows throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return mPairedDeviceAddressList;
        }

        @Override
        public final void onPostExecute(List pairedDeviceAddressList) {
            // A registered callback fires at most once, and only for a non-empty list. Later
            // broadcasts still run queries but are dropped here, and an empty result never
            // answers.
            if (!pairedDeviceAddressList.isEmpty() && !mCallbackAnswered && mCallback != null) {
                mCallback.onResult(true, pairedDeviceAddressList);
                mCallbackAnswered = true;
            }
        }
    }
}
