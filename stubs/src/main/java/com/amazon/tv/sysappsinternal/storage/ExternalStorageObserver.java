// Stand-in for com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver (platform sysapps library, absent
// here): what StorageVolumeSettings tells its observers about a removable drive.
package com.amazon.tv.sysappsinternal.storage;

public interface ExternalStorageObserver {
    /** A drive was plugged in and is being checked. */
    default void onMediaDetected() {
    }

    default void onMediaMounted(ExternalStorage storage) {
    }

    /** The drive can't be mounted as it is; {@code reason} tells why. */
    default void onMediaFormatRequired(ExternalStorage storage, int reason) {
    }

    default void onMediaRemoved(ExternalStorage storage, int code) {
    }

    /** Apps stored on a drive that went away. */
    default void onApplicationUnavailable(String[] packageNames) {
    }
}
