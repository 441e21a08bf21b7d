// Stand-in for com.amazon.tv.sysappsinternal.StorageVolumeSettings (platform sysapps library, absent here):
// removable drives from StorageManager, observers fed from the system's media broadcasts, and the
// per-drive choices kept in SharedPreferences.
package com.amazon.tv.sysappsinternal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.util.Log;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageVolumeSettings {
    private static final String TAG = "StorageVolumeSettings";
    private static final String PREFS = "sysapps_storage_volume_settings";
    /** onMediaFormatRequired reason: the drive's file system can't be mounted. */
    public static final int REASON_UNMOUNTABLE = 1;
    /** onMediaRemoved codes. */
    public static final int REMOVED_SAFELY = 0;
    public static final int REMOVED_UNSAFELY = 1;

    private static final Map<ExternalStorageObserver, BroadcastReceiver> OBSERVERS = new HashMap<>();

    private final Context mContext;

    public StorageVolumeSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private StorageManager storageManager() {
        return (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Every removable, public drive the system knows, mounted or not. */
    public List<ExternalStorage> getRemovableStorageVolumes() {
        List<ExternalStorage> result = new ArrayList<>();
        StorageManager sm = storageManager();
        if (sm == null) {
            return result;
        }
        List<VolumeInfo> volumes = null;
        try {
            volumes = sm.getVolumes();
        } catch (RuntimeException e) {
            Log.w(TAG, "StorageManager.getVolumes failed", e);
        }
        if (volumes != null) {
            for (VolumeInfo info : volumes) {
                if (info == null || info.getType() != VolumeInfo.TYPE_PUBLIC) {
                    continue;
                }
                DiskInfo disk = info.getDisk();
                File path = info.getPath();
                result.add(new ExternalStorage(info.getDiskId(), info.getId(), info.getFsUuid(), path, info.fsType,
                        disk != null ? disk.sysPath : null, VolumeInfo.getEnvironmentForState(info.getState())));
            }
        }
        if (result.isEmpty()) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable() && !volume.isPrimary()) {
                    result.add(new ExternalStorage(volume.getUuid(), volume.getUuid(), volume.getUuid(),
                            volume.getDirectory(), null, null, volume.getState()));
                }
            }
        }
        return result;
    }

    /** The first mounted removable drive, else the first one found, else null. */
    public ExternalStorage getRemovableStorageVolume() {
        List<ExternalStorage> all = getRemovableStorageVolumes();
        for (ExternalStorage storage : all) {
            if (Environment.MEDIA_MOUNTED.equals(storage.getState())) {
                return storage;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    public ExternalStorage getExternalStorageFromDiskId(String diskId) {
        if (diskId == null) {
            return null;
        }
        for (ExternalStorage storage : getRemovableStorageVolumes()) {
            if (diskId.equals(storage.getDiskId())) {
                return storage;
            }
        }
        return null;
    }

    public boolean isExternalStorageAvailable() {
        ExternalStorage storage = getRemovableStorageVolume();
        return storage != null && Environment.MEDIA_MOUNTED.equals(storage.getState());
    }

    public long obtainFreeExternalStorageInBytes() {
        ExternalStorage storage = getRemovableStorageVolume();
        return storage == null || storage.getPath() == null ? 0 : storage.getPath().getUsableSpace();
    }

    public long obtainTotalExternalStorageInBytes() {
        ExternalStorage storage = getRemovableStorageVolume();
        return storage == null || storage.getPath() == null ? 0 : storage.getPath().getTotalSpace();
    }

    public long getFreeSpaceInBytes(String diskId) {
        ExternalStorage storage = getExternalStorageFromDiskId(diskId);
        return storage == null || storage.getPath() == null ? 0 : storage.getPath().getUsableSpace();
    }

    public long getTotalSpaceInBytes(String diskId) {
        ExternalStorage storage = getExternalStorageFromDiskId(diskId);
        return storage == null || storage.getPath() == null ? 0 : storage.getPath().getTotalSpace();
    }

    public void unmountVolume(ExternalStorage storage) {
        if (storage == null || storage.getVolumeId() == null) {
            return;
        }
        try {
            storageManager().unmount(storage.getVolumeId());
        } catch (RuntimeException e) {
            Log.w(TAG, "unmount of " + storage + " failed", e);
        }
    }

    /** Records the use chosen for the drive on the given USB port (e.g. 2 = storage). */
    public void handleExternalStorage(String usbPortSysPath, int mode) {
        prefs().edit().putInt("mode:" + usbPortSysPath, mode).apply();
    }

    /** Records a USB attach/detach event (device name and action) for the drive bookkeeping. */
    public void handleUsbEvent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.i(TAG, "USB event " + intent.getAction());
        prefs().edit().putString("lastUsbEvent", intent.getAction()).apply();
    }

    /** Whether apps may be stored on the volume: a removable drive that was adopted as app storage. */
    public boolean isAppStorageEnabled(StorageVolume volume) {
        if (volume == null || volume.isPrimary() || !volume.isRemovable()) {
            return false;
        }
        for (ExternalStorage storage : getRemovableStorageVolumes()) {
            if (volume.getId().equals(storage.getVolumeId())) {
                return isExternalAppStorageEnabled(storage);
            }
        }
        return false;
    }

    /** Whether the drive holds app storage: it was formatted as adoptable (internal) storage. */
    public boolean isExternalAppStorageEnabled(ExternalStorage storage) {
        if (storage == null || storage.getDiskId() == null) {
            return false;
        }
        try {
            for (VolumeInfo info : storageManager().getVolumes()) {
                if (info != null && info.getType() == VolumeInfo.TYPE_PRIVATE
                        && storage.getDiskId().equals(info.getDiskId())) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "StorageManager.getVolumes failed", e);
        }
        return false;
    }

    public void registerExternalStorageObserver(final ExternalStorageObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (OBSERVERS) {
            if (OBSERVERS.containsKey(observer)) {
                return;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    dispatch(observer, intent);
                }
            };
            OBSERVERS.put(observer, receiver);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_CHECKING);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addDataScheme("file");
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            IntentFilter apps = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            mContext.registerReceiver(receiver, apps, Context.RECEIVER_EXPORTED);
        }
    }

    public void unregisterExternalStorageObserver(ExternalStorageObserver observer) {
        BroadcastReceiver receiver;
        synchronized (OBSERVERS) {
            receiver = OBSERVERS.remove(observer);
        }
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "observer was not registered", e);
            }
        }
    }

    private void dispatch(ExternalStorageObserver observer, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_MEDIA_CHECKING:
                observer.onMediaDetected();
                break;
            case Intent.ACTION_MEDIA_MOUNTED:
                observer.onMediaMounted(getRemovableStorageVolume());
                break;
            case Intent.ACTION_MEDIA_UNMOUNTABLE:
                observer.onMediaFormatRequired(getRemovableStorageVolume(), REASON_UNMOUNTABLE);
                break;
            case Intent.ACTION_MEDIA_REMOVED:
            case Intent.ACTION_MEDIA_UNMOUNTED:
                observer.onMediaRemoved(getRemovableStorageVolume(), REMOVED_SAFELY);
                break;
            case Intent.ACTION_MEDIA_BAD_REMOVAL:
                observer.onMediaRemoved(getRemovableStorageVolume(), REMOVED_UNSAFELY);
                break;
            case Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE:
                observer.onApplicationUnavailable(intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST));
                break;
            default:
                break;
        }
    }
}
