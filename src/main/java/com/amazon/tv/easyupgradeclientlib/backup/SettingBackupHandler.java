/*
 * Sends settings to the Easy upgrade content provider on a background thread and reports the
 * outcome through an optional callback. The shared instance owns one single-thread executor, so
 * backupSetting and bulkBackup only queue a runnable and return at once. Each runnable turns
 * settings into ContentValues rows, acquires an unstable client for the provider authority,
 * inserts, and closes the client. It then maps the provider's answer to onBackupSuccess or to a
 * BackupErrorCode. Callbacks therefore run on the executor thread, never on the caller's thread.
 */
package com.amazon.tv.easyupgradeclientlib.backup;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;
import com.amazon.tv.easyupgradeclientlib.Utils;

import com.amazon.tv.easyupgradeclientlib.model.Setting;
import com.amazon.tv.easyupgradelib.contract.EasyUpgradeContract;
import com.amazon.tv.easyupgradelib.contract.EasyUpgradeContract.SettingEntry;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Handler class for backing up setting.
 */
public final class SettingBackupHandler implements BackupHandler {

    public static final String TAG = Utils.getSafeTag("SettingBackupHandler");
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * handler.
     */
    public static volatile SettingBackupHandler sInstance;
    public final ContentResolver mContentResolver;
    public final ThreadPoolExecutor mExecutor;

    private SettingBackupHandler(@NonNull final ContentResolver cr) {
        mContentResolver = cr;
        // One core thread, one maximum thread and an unbounded queue mean backups run one at a
        // time in submission order and are never rejected for lack of room.
        mExecutor = new ThreadPoolExecutor(
                1,
                1,
                60 * 1000,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets the lone thread exit after 60 seconds idle; the next submit starts a new one.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Singleton class, returns the same instance always.
     * @param contentResolver     the content resolver to be used
     * @return object of SettingBackupHandler
     */
    public static SettingBackupHandler getInstance(@NonNull final ContentResolver contentResolver) {
        // The resolver is used only by the first call, which creates the instance; later calls
        // return that instance and ignore their argument.
        if (sInstance == null) {
            synchronized (SettingBackupHandler.class) {
                if (sInstance == null) {
                    sInstance = new SettingBackupHandler(contentResolver);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void backupSetting(@NonNull final Setting setting, @Nullable final BackupSettingCallback callback) {
        // Returns before the backup runs, and the Future is not kept, so the caller learns the
        // result only through the callback.
        mExecutor.submit(new BackupSettingRunnable(setting, callback));
    }

    @Override
    public void bulkBackup(@NonNull final List<Setting> settings, @Nullable final BackupSettingCallback callback) {
        mExecutor.submit(new BulkBackupRunnable(settings, callback));
    }

    private void notifyFailure(@Nullable final BackupSettingCallback backupSettingCb,
                                       @NonNull final BackupErrorCode backupErrorCode) {
        // With a null callback the failure is dropped here, and only some paths log it first.
        if (backupSettingCb != null) {
            backupSettingCb.onBackupFailure(backupErrorCode);
        }
    }

    private void releaseContentProviderClient(@NonNull final ContentProviderClient contentProviderClient) {
        contentProviderClient.close();
    }

    @RequiredArgsConstructor
    public final class BackupSettingRunnable implements Runnable {

        @NonNull
        private final Setting setting;

        public final BackupSettingCallback callback;

        @Override
        public void run() {
            final ContentValues values = new ContentValues();
            values.put("name", setting.getKey());
            values.put("value", setting.getValue());
            values.put("version", setting.getVersion());
            // Dimension columns are written only when a type is set, and dimensionKey is then
            // copied as is, even if null.
            if (setting.getDimensionType() != null) {
                values.put("dimension_type", setting.getDimensionType());
                values.put("dimension_key", setting.getDimensionKey());
            }
            // A new unstable client is acquired for each run and closed before the result is read,
            // so nothing holds the provider between backups.
            final ContentProviderClient client =
                    mContentResolver.acquireUnstableContentProviderClient("com.amazon.tv.easyupgrade");
            if (client == null) {
                Log.e(TAG, "Easy upgrade content provider not found.");
                notifyFailure(callback, BackupErrorCode.EU_UNAVAILABLE);
                return;
            }
            Uri insertResult;
            try {
                insertResult = client.insert(
                        SettingEntry.CONTENT_URI,
                        values);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception occurred while backing up setting : " + setting.getKey(), e);
                notifyFailure(callback, BackupErrorCode.INTERNAL_ERROR);
                return;
            } finally {
                // Runs on both the normal path and the RemoteException return, so the client is
                // closed exactly once.
                releaseContentProviderClient(client);
            }

            if (insertResult == null || insertResult.getLastPathSegment() == null) {
                notifyFailure(callback, BackupErrorCode.INTERNAL_ERROR);
                return;
            }

            // The provider encodes its status as the last path segment of the returned Uri: 0
            // means success, and a Uri ending in -2, for example, maps to UNAUTHORIZED_ACCESS.
            final int errorCode = Integer.parseInt(insertResult.getLastPathSegment());
            if (errorCode == 0) {
                if (callback != null) {
                    callback.onBackupSuccess();
                }
            } else {
                Log.e(TAG, "Error in backing up setting; name=" + setting.getKey() + ", errorCode=" + errorCode);
                final BackupErrorCode mappedCode = BackupErrorCode.valueToErrorCodeMapping.get(errorCode);
                notifyFailure(callback, mappedCode != null ? mappedCode : BackupErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @RequiredArgsConstructor
    public final class BulkBackupRunnable implements Runnable {

        @NonNull
        private final List<Setting> settings;

        public final BackupSettingCallback callback;

        @Override
        public final void run() {
            // Rows are built in list order, so index i of the array matches settings.get(i).
            ContentValues[] allValues = new ContentValues[settings.size()];
            for (int i=0; i<settings.size(); i++) {
                ContentValues values = new ContentValues();
                Setting setting = settings.get(i);
                values.put("name", setting.getKey());
                values.put("value", setting.getValue());
                values.put("version", setting.getVersion());
                if (setting.getDimensionType() != null) {
                    values.put("dimension_type", setting.getDimensionType());
                    values.put("dimension_key", setting.getDimensionKey());
                }
                allValues[i] = values;
            }
            final ContentProviderClient client =
                    mContentResolver.acquireUnstableContentProviderClient("com.amazon.tv.easyupgrade");
            // Null means no provider answers for that authority; this is reported as
            // EU_UNAVAILABLE and no insert is attempted.
            if (client == null) {
                Log.e(TAG, "Easy upgrade content provider not found.");
                notifyFailure(callback, BackupErrorCode.EU_UNAVAILABLE);
                return;
            }
            int rowsInserted;
            try {
                rowsInserted = client.bulkInsert(EasyUpgradeContract.SettingEntry.CONTENT_URI, allValues);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception occurred while backing up settings", e);
                notifyFailure(callback, BackupErrorCode.BULK_OPERATION_FAILED);
                return;
            } finally {
                releaseContentProviderClient(client);
            }
            // Success needs the provider to report exactly one row per setting: with three
            // settings a result of 3 succeeds and a result of 2 gives BULK_OPERATION_FAILED.
            if (rowsInserted == settings.size()) {
                if (callback != null) {
                    callback.onBackupSuccess();
                }
            } else {
                // Negative results from the provider are error codes.
                switch (rowsInserted) {
                    // Only -5 and -2 get their own codes; any other result, -1 and -4 included,
                    // reports BULK_OPERATION_FAILED.
                    case -5:
                        notifyFailure(callback, BackupErrorCode.CLIENT_INFO_NOT_FOUND);
                        break;
                    case -2:
                        notifyFailure(callback, BackupErrorCode.UNAUTHORIZED_ACCESS);
                        break;
                    default:
                        notifyFailure(callback, BackupErrorCode.BULK_OPERATION_FAILED);
                }
            }
        }
    }
}
