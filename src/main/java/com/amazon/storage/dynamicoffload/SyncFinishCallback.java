package com.amazon.storage.dynamicoffload;

/**
 * Callback implementation for tracking the completion of remote config sync
 */
public interface SyncFinishCallback {
}
