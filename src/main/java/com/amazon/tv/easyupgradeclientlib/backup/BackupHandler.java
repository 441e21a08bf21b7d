package com.amazon.tv.easyupgradeclientlib.backup;

import androidx.annotation.Nullable;

import com.amazon.tv.easyupgradeclientlib.model.Setting;

import java.util.List;

import lombok.NonNull;

/**
 * Interface for backup handler implementations to include APIs related to backing up setting(s).
 */
public interface BackupHandler {
    /**
     * Allows developers backup settings registered to take part in Easy upgrade.
     *
     * @param setting     setting that needs to be backed up.
     * @param callback    callback to notify the status of the backup operation.
     */
    void backupSetting(@NonNull final Setting setting, @Nullable final BackupSettingCallback callback);

    /**
     * Allows developers do bulk backup of the registered settings.
     *
     * @param settings    settings that needs to be backed up.
     * @param callback    callback to notify the status of the backup operation.
     */
    void bulkBackup(@NonNull final List<Setting> settings, @Nullable final BackupSettingCallback callback);

    /**
     * Callback interface for backup calls
     */
    interface BackupSettingCallback {

        /**
         * Notifies the backup is successful.
         */
        void onBackupSuccess();

        /**
         * Notifies backup failure.
         *
         * @param backupErrorCode the error code identifying the reason for failure.
         */
        void onBackupFailure(@NonNull final BackupErrorCode backupErrorCode);
    }
}
