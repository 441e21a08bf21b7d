package com.amazon.tv.settings.v2.connectivity;

import com.amazon.tv.settings.v2.tv.FactoryResetService$1;

/**
 * Wipes paired remotes as one step of a factory reset.
 */
public interface IFactoryResetHelper {
    void cleanUp();

    /**
     * Register before wipeRemotes so completion is not lost.
     */
    void registerRemoteWipeCallback(FactoryResetService$1 aCallback);

    void unregisterRemoteWipeCallback();

    void wipeRemotes();
}
