/*
 * Wraps StorageVolumeSettings for the external drive as a lazily created process-wide instance,
 * caching free and total byte counts that refreshDriveInfo fills and getAvailableMemorySize
 * formats.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;
import android.os.storage.StorageManager;
import android.text.format.Formatter;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;

public final class ExternalStorageHelper {

    public static ExternalStorageHelper sInstance = null;
    public final StorageVolumeSettings mStorageVolumeSettings;

    public long mFreeMemorySize;
    public long mTotalMemorySize;

    public ExternalStorageHelper(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        mStorageVolumeSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(context);
    }

    public static ExternalStorageHelper getInstance(Context context) {
        // The first caller's Context creates the instance, and later contexts are ignored.
        if (sInstance == null) {
            sInstance = new ExternalStorageHelper(context);
        }
        return sInstance;
    }

    public final boolean isExternalMemoryAvailable() {
        // On a device configured without external storage this returns false before the volume
        // settings are asked.
        if (!DeviceInfo.getInstance().hasExternalStorage()) {
            return false;
        }

        return mStorageVolumeSettings.isExternalStorageAvailable();
    }

    /**
     * Gets the available memory size of the external memory, or null if none is available
     */
    public final String getAvailableMemorySize(Context context) {
        if (isExternalMemoryAvailable()){
            // Formats the cached mFreeMemorySize, which stays 0 until refreshDriveInfo has run at
            // least once.
            return Formatter.formatFileSize(context, mFreeMemorySize);
        }
        return null;
    }

    public final void refreshDriveInfo() {
        // When no drive is available, the previous counts are kept rather than reset.
        if (isExternalMemoryAvailable()) {
            mFreeMemorySize = mStorageVolumeSettings.obtainFreeExternalStorageInBytes();
            mTotalMemorySize = mStorageVolumeSettings.obtainTotalExternalStorageInBytes();
        }
    }
}
