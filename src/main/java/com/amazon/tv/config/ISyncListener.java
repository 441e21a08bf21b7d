/*
 * Callbacks telling whether a sync round succeeded or failed, each given the manager.
 */
package com.amazon.tv.config;

public interface ISyncListener {
    void onSyncFailed(IConfigManager iConfigManager);

    void onSyncSuccessful(IConfigManager iConfigManager);
}
