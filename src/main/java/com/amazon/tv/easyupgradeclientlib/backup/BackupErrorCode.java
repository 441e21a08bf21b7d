/*
 * Enumerates the failure reasons reported to backup callbacks. Each constant carries the negative
 * integer the provider uses for that reason, and class loading builds a lookup from that integer
 * back to its constant.
 */
package com.amazon.tv.easyupgradeclientlib.backup;

import android.util.SparseArray;

import lombok.AllArgsConstructor;

/**
 * Wrapper class for all error codes that can arise from backUpSetting API call.
 */
@AllArgsConstructor
public enum BackupErrorCode {
    /**
     * Couldn't backup the setting because of internal errors.
     */
    INTERNAL_ERROR(-1),

    /**
     * Couldn't backup the setting because of unauthorized access.
     */
    UNAUTHORIZED_ACCESS(-2),

    /**
     * Couldn't do bulk insert of the setting.
     */
    BULK_OPERATION_FAILED(-3),

    /**
     * Couldn't backup the setting because Easy upgrade package is not present.
     */
    EU_UNAVAILABLE(-4),

    /**
     * Couldn't backup the setting because of client registration info missing.
     */
    CLIENT_INFO_NOT_FOUND(-5);

    /**
     * Sized to the number of constants. SparseArray.get returns null for an id that no constant
     * carries, such as 0 or -6.
     */
    public static final SparseArray<BackupErrorCode> valueToErrorCodeMapping = new SparseArray<BackupErrorCode>(values().length);

    static {
        for (BackupErrorCode backupErrorCode : BackupErrorCode.values()) {
            valueToErrorCodeMapping.put(backupErrorCode.id, backupErrorCode);
        }
    }

    public final int id;
}
