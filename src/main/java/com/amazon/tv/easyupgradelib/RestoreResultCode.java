package com.amazon.tv.easyupgradelib;

/**
 * Outcome of a settings restore, sent back to the EasyUpgrade app through {@link RestoreObserver}.
 */
public enum RestoreResultCode {
    RESTORE_SUCCESS,
    RESTORE_FAILED
}
