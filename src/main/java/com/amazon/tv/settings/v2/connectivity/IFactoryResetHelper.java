/*
 * Contract for wiping paired remotes during factory reset, with a wipe callback and cleanUp.
 */
package com.amazon.tv.settings.v2.connectivity;


public interface IFactoryResetHelper {
    void cleanUp();

    void registerRemoteWipeCallback(RemoteWipeCallback aCallback);

    void unregisterRemoteWipeCallback();

    void wipeRemotes();
}
