/*
 * Enumerates the three reasons a clear-cache operation can report failure.
 */
package com.amazon.storage.dynamicoffload;

public enum ClearCacheFailureReason {
    USER_LOCKED,
    NULL_CONFIG,
    OPERATION_FAILED
}
