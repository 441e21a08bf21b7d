package com.amazon.tv.settings.v2.connectivity;

/**
 * Told by the factory reset helpers when the paired remotes have been wiped.
 */
public interface RemoteWipeCallback {
    void onRemoteStateAvailable();

    void onRemoteWiped();
}
