/*
 * Loads the list of paired controllers from a content provider through a LoaderManager and hands
 * it to a PairedDeviceCallBack, reloading whenever a devices-updated broadcast arrives.
 * registerForDeviceUpdates must run first: it sets the callback and registers the receiver, and
 * getDevices throws if no callback is set. Each finished load turns every cursor row into a
 * ControllerManagerDevice and passes the whole list on. An empty or null cursor produces no
 * callback. Loader id 100 is the only one this class creates or accepts.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.devices.Device;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;

public final class PairedDeviceGetter implements LoaderManager.LoaderCallbacks {
    /**
     * Queried by onCreateLoader's CursorLoader with no projection, selection or sort order.
     */
    public static final Uri PAIRED_URI = Uri.parse("content://com.amazon.device.controller.provider/device");
    public static final String TAG = Utils.getSafeTag("PairedDeviceGetter");
    /**
     * Uses the application context, so the loader and the receiver do not hold on to an Activity
     * passed in.
     */
    public final Context mAppContext;
    public PairedDeviceCallBack mCallBack;
    public final LoaderManager mLoaderManager;
    public final ControllersUpdatedReceiver mUpdateReceiver = new ControllersUpdatedReceiver();

    public final class ControllersUpdatedReceiver extends BroadcastReceiver {
        public ControllersUpdatedReceiver() {
        }

        @Override
        public final void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.amazon.device.controllermanager.DEVICES_UPDATED")) {
                if (Log.isLoggable(PairedDeviceGetter.TAG, Log.DEBUG)) {
                    Log.d(PairedDeviceGetter.TAG, "Got DEVICES_UPDATED broadcast");
                }
                // Reloads through getDevices; the receiver is registered only in
                // registerForDeviceUpdates, after the callback has been set.
                PairedDeviceGetter.this.getDevices();
            }
        }
    }

    public interface PairedDeviceCallBack {
        void onPairedDeviceListUpdated(ArrayList arrayList);

        void onPairedDeviceUpdated(CsmDevice csmDevice);
    }

    public PairedDeviceGetter(Context aContext, LoaderManager aLoaderManager) {
        this.mAppContext = aContext.getApplicationContext();
        this.mLoaderManager = aLoaderManager;
    }

    /**
     * Sets the callback and listens for devices-updated broadcasts, which only senders holding
     * the Bluetooth status permission can send.
     */
    public final void registerForDeviceUpdates(PairedDeviceCallBack callBack) {
        this.mCallBack = callBack;
        this.mAppContext.registerReceiver(this.mUpdateReceiver,
                new IntentFilter("com.amazon.device.controllermanager.DEVICES_UPDATED"),
                "com.amazon.device.permission.SEND_BLUETOOTH_STATUS", null);
    }

    public final void getDevices() {
        if (this.mCallBack != null) {
            // An existing loader is reset first; once it reports isReset, restartLoader discards
            // it and starts a fresh query, while with no loader yet initLoader creates one.
            Loader loader = this.mLoaderManager.getLoader(100);
            if (loader != null) {
                loader.reset();
            }
            if (loader == null || !loader.isReset()) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "getDevices: initLoader");
                }
                this.mLoaderManager.initLoader(100, null, this);
                return;
            }
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "getDevices: restartLoader");
            }
            this.mLoaderManager.restartLoader(100, null, this);
            return;
        }
        throw new IllegalStateException("registerForDeviceUpdates has not been called. PairedDeviceCallBack needs to be set before calling getDevices.");
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onCreateLoader");
        }
        // Any other id gets no loader.
        if (id != 100) {
            return null;
        }
        return new CursorLoader(this.mAppContext, PAIRED_URI, null, null, null, null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onLoadFinished");
        }
        // Results for any id other than 100 are logged and dropped.
        if (loader.getId() != 100) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("onLoadFinished: unknown cursor id ");
            errorMessage.append(loader.getId());
            Log.e(TAG, errorMessage.toString());
        } else if (this.mCallBack == null) {
            Log.w(TAG, "PairedDeviceCallBack is null when finished loading paired devices");
        } else if (cursor == null || cursor.getCount() <= 0) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onLoadFinished: no data");
            }
        } else {
            // For a cursor of 3 rows, this builds a list of 3 ControllerManagerDevice entries,
            // each wrapping a Device read from the current row.
            ArrayList pairedDevices = new ArrayList<>(cursor.getCount());
            // Rewinds to before the first row, so moveToNext visits every row once.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                pairedDevices.add(new ControllerManagerDevice(new Device(this.mAppContext, cursor)));
            }
            this.mCallBack.onPairedDeviceListUpdated(pairedDevices);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
