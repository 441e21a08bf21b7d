/*
 * Loads paired controller rows from the device content provider through the activity's
 * LoaderManager and turns each row into a Device. onCreateLoader builds a CursorLoader for loader
 * id 1. onLoadFinished walks the returned cursor, refills mPairedDevices with a Device for each
 * row and tells every registered listener that a device was added. Listener callbacks go through small
 * ListenerCommands objects passed to notifyListeners, and onUpdateFinished is sent once each load
 * delivery ends, whatever its outcome.
 */
package com.amazon.tv.settings.v2.tv.devices;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.WeakHashMap;

import com.amazon.tv.UnhandledException;

public final class ControllerManagerLoader implements LoaderManager.LoaderCallbacks {
    public final Context mContext;
    public final LoaderManager mLoaderManager;
    public final String TAG = "ControllerManagerLoader";
    public final Uri mDevicesUri = Uri.parse("content://com.amazon.device.controller.provider/device");
    public final ArrayList<Device> mPairedDevices = new ArrayList();

    /**
     * One listener callback wrapped as an object; notifyListeners applies it to every registered
     * listener, passing the device or null.
     */
    public interface ListenerCommands {
        void execute(ControllerManagerListener controllerManagerListener, Device device);
    }

    public interface ControllerManagerListener {
        void onDeviceAdded();

        void onUpdateFinished();

        void onUpdateStarted();
    }

    /**
     * Listeners are the keys and the values are unused. Because the keys are weak, a listener that
     * nothing else references can drop out without being removed.
     */
    public final WeakHashMap<ControllerManagerListener, Object> mListeners = new WeakHashMap();
    public final DeviceAddedCommand mListenerDeviceAdded = new DeviceAddedCommand();
    public final UpdateFinishedCommand mListenerUpdateFinished = new UpdateFinishedCommand();
    public final UpdateStartedCommand mListenerUpdateStarted = new UpdateStartedCommand();

    /**
     * This iterates the live key set, so a listener that adds or removes listeners from inside its
     * callback would raise a ConcurrentModificationException.
     */
    public final void notifyListeners(ListenerCommands listenerCommands, Device device) {
        for (ControllerManagerListener listener : this.mListeners.keySet()) {
            listenerCommands.execute(listener, device);
        }
    }

    public ControllerManagerLoader(Activity activity) {
        this.mContext = activity;
        this.mLoaderManager = activity.getLoaderManager();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only id 1 is handled; any other id gets no loader.
        if (i != 1) {
            return null;
        }
        // Null projection, selection and sort order ask for every column of every row in the
        // provider's order, which Device then reads by column index.
        return new CursorLoader(this.mContext, this.mDevicesUri, null, null, null, null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        try {
            if (loader.getId() != 1) {
                Log.e(this.TAG, "onLoadFinished: unknown cursor id " + loader.getId());
            } else if (cursor != null) {
                // The cursor belongs to the CursorLoader, so it is read here but not closed.
                this.mPairedDevices.clear();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Device device = new Device(this.mContext, cursor);
                    this.mPairedDevices.add(device);
                    notifyListeners(this.mListenerDeviceAdded, device);
                }
            }
        } catch (Throwable th) {
            // Any throwable, including one from a row that fails to parse, is handed to
            // UnhandledException.onException with the tag instead of propagating; rows added before the failure
            // stay in the list.
            UnhandledException.onException(this.TAG, th);
        } finally {
            this.mPairedDevices.size();
            // This runs in every case (unknown id, null cursor, exception or full load), so
            // listeners always get exactly one onUpdateFinished per delivery.
            notifyListeners(this.mListenerUpdateFinished, null);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
