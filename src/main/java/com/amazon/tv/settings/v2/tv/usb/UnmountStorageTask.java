/*
 * Unmounts the removable storage volume on a background thread and then notifies a listener on the
 * main thread. The work goes through the StorageVolumeSettings held by the shared
 * ExternalStorageHelper. The listener is called after every run, whether or not anything was
 * unmounted.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.util.Utils;

public final class UnmountStorageTask extends AsyncTask<Void, Void, Void> {
    /**
     * Listener to call to notify parties that unmount of storage is completed.
     */
    public interface IUnmountCompletedListener {
        /**
         * The storage has been unmounted.
         */
        void onUnmountCompleted();
    }
    public final ExternalStorageHelper storageHelper;
    /**
     * This may be null, in which case completion is silent.
     */
    public final IUnmountCompletedListener mCallback;

    public UnmountStorageTask(Context context, final IUnmountCompletedListener callback) {
        this.storageHelper = ExternalStorageHelper.getInstance(context);
        mCallback = callback;
    }

    @Override
    public final Void doInBackground(final Void... params) {
        // When no external memory is available, nothing is unmounted and only a debug line is
        // logged, if that tag allows it.
        if (!storageHelper.isExternalMemoryAvailable()) {
            if (Utils.isSafeLoggable(Log.DEBUG, "ExternalStorageHelper")) {
                Log.d("ExternalStorageHelper", "External Memory is not available.");
            }
        } else {
            final StorageVolumeSettings volumeSettings = storageHelper.mStorageVolumeSettings;
            // The helper's volume settings are asked for the current removable volume. A null
            // result means there is nothing to unmount.
            final ExternalStorage removableStorageVolume = volumeSettings.getRemovableStorageVolume();
            if (removableStorageVolume == null) {
                Log.e("ExternalStorageHelper", "external storage not available.");
            } else {
                volumeSettings.unmountVolume(removableStorageVolume);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // onPostExecute runs on the main thread. Listeners such as an activity can therefore call
        // finish() directly.
        if (mCallback != null)
            mCallback.onUnmountCompleted();
    }
}
