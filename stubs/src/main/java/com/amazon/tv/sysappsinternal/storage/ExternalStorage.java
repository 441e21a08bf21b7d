// Stand-in for com.amazon.tv.sysappsinternal.storage.ExternalStorage (platform sysapps library, absent here):
// a removable drive as StorageManager reports it.
package com.amazon.tv.sysappsinternal.storage;

import java.io.File;

public class ExternalStorage {
    private final String mDiskId;
    private final String mVolumeId;
    private final String mUuid;
    private final File mPath;
    private final String mFileSystem;
    private final String mUsbPortSysPath;
    private final String mState;
    private boolean mIsAdaptable;

    public ExternalStorage(String diskId, String volumeId, String uuid, File path, String fileSystem,
            String usbPortSysPath, String state) {
        mDiskId = diskId;
        mVolumeId = volumeId;
        mUuid = uuid;
        mPath = path;
        mFileSystem = fileSystem;
        mUsbPortSysPath = usbPortSysPath;
        mState = state;
    }

    public String getDiskId() {
        return mDiskId;
    }

    public String getVolumeId() {
        return mVolumeId;
    }

    public String getUuid() {
        return mUuid;
    }

    public File getPath() {
        return mPath;
    }

    /** The file system type, e.g. "vfat", "exfat" or "ntfs"; null when unknown. */
    public String getFileSystem() {
        return mFileSystem;
    }

    public String getUsbPortSysPath() {
        return mUsbPortSysPath;
    }

    public String getState() {
        return mState;
    }

    /** Whether a format should make the drive adoptable (internal) storage. */
    public boolean getIsAdaptable() {
        return mIsAdaptable;
    }

    public void setIsAdaptable(boolean isAdaptable) {
        mIsAdaptable = isAdaptable;
    }

    @Override
    public String toString() {
        return "ExternalStorage{disk=" + mDiskId + ", volume=" + mVolumeId + ", path=" + mPath + ", fs=" + mFileSystem
                + ", state=" + mState + "}";
    }
}
