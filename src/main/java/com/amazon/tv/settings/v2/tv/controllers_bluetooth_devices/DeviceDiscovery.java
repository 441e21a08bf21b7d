/*
 * Polls a content provider for discovered controller devices of one category through a
 * LoaderManager, and reports each result to a callback until a five-minute window ends.
 * onCreateLoader turns the current category into a query URI. onLoadFinished converts each row
 * into a ControllerManagerDevice, passes the list on, then restarts the same loader, so each
 * delivered load starts the next query. mDeviceCategory, mCallBack and mStartTime are shared by
 * these steps and must be set before the DISCOVERED_ID loader starts. unregisterDeviceUpdates ends
 * the loop by destroying the loader and clearing the category and callback.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.kcpsdk.common.DeviceTypeOrdinals;
import com.amazon.tv.settings.v2.connectivity.ControllerManagerDevice;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.devices.Device;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class DeviceDiscovery implements LoaderManager.LoaderCallbacks {
    public static final String TAG = Utils.getSafeTag("DeviceDiscovery");
    /**
     * Holds the application context rather than the one passed in, and that is the context handed
     * to each CursorLoader.
     */
    public final Context mAppContext;
    public IDevice.DeviceCategory mDeviceCategory;
    public DeviceDiscoveryCallBack mCallBack;
    /**
     * Wall-clock start of the scan in milliseconds; a value left at 0 makes the first finished
     * load count as timed out, since now minus 0 exceeds 300000.
     */
    public long mStartTime;
    public final LoaderManager mLoaderManager;
    public static final long MAX_ACTIVITY_TIME_MS =
        TimeUnit.MINUTES.toMillis(5L);
    public static final Uri BASE_URI = Uri.parse(
        "content://com.amazon.device.controller.provider/device");
    /**
     * Loader id used for creating, restarting and destroying the discovery loader; any other id
     * gets a null loader.
     */
    private static final int DISCOVERED_ID = 200;
    public interface DeviceDiscoveryCallBack {
        void onDiscoveredDevicesUpdated(IDevice.DeviceCategory deviceCategory, ArrayList devices);

        void onScanComplete();
    }

    public DeviceDiscovery(final Context appContext, final LoaderManager loaderManager) {
        mAppContext = appContext.getApplicationContext();
        mLoaderManager = loaderManager;
    }

    public final void unregisterDeviceUpdates() {
        // Returns early when no callback is registered, so the loader is destroyed only once
        // across repeated calls.
        if (mCallBack == null) {
            return;
        }
        mLoaderManager.destroyLoader(DISCOVERED_ID);
        mDeviceCategory = null;
        mCallBack = null;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Uri uri;
        switch (id) {
            case DISCOVERED_ID:
                // The category's position selects the device type queried from the provider
                final int ordinal = mDeviceCategory.ordinal();
                // Ordinal 0 maps to 2, ordinal 1 to 3 and any later ordinal to 4; mDeviceCategory
                // must be non-null here or ordinal() throws.
                final int deviceType = ordinal != 0 ? (ordinal != 1 ? 4 : 3) : 2;
                final int deviceCategoryId = DeviceTypeOrdinals.getDeviceType(deviceType);
                uri =
                    BASE_URI.buildUpon().appendPath("discovered")
                        .appendPath(Integer.toString(deviceCategoryId)).build();
                break;
            default:
                uri = null;
        }
        return uri == null ? null : new CursorLoader(mAppContext, uri, null, null, null, null);
    }

    @Override
    public final void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onLoadFinished");
        }
        switch (loader.getId()) {
            case DISCOVERED_ID:
                if (mCallBack == null) {
                    Log.w(TAG, "DeviceDiscoveryCallBack is null when finished loading discovered " +
                        "devices");
                    return;
                }
                if (System.currentTimeMillis() - mStartTime >= MAX_ACTIVITY_TIME_MS) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "discovery timed out");
                    }
                    // onScanComplete has to run before unregisterDeviceUpdates, which nulls
                    // mCallBack.
                    mCallBack.onScanComplete();
                    unregisterDeviceUpdates();
                } else {
                    if (cursor != null) {
                        final ArrayList devices = new ArrayList<>(cursor.getCount());
                        // A redelivered cursor is rewound, so moveToNext visits every row once.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            final Device device = new Device(mAppContext, cursor);
                            devices.add(new ControllerManagerDevice(device));
                        }
                        mCallBack.onDiscoveredDevicesUpdated(mDeviceCategory, devices);
                    } else {
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "onLoadFinished: no data");
                        }
                    }
                    // Restarting even after a null cursor keeps polling; only the timeout or
                    // unregisterDeviceUpdates stops it.
                    mLoaderManager.restartLoader(DISCOVERED_ID, null, this);
                }
                break;
            default:
                Log.e(TAG, "onLoadFinished: unknown cursor id " + loader.getId());
        }
    }

    /**
     * Nothing to release, since no field here keeps the cursor.
     */
    @Override
    public final void onLoaderReset(final Loader loader) {
    }
}
