/*
 * Public handle for one client's configuration: asynchronous sync plus reading the stored string.
 */
package com.amazon.tv.remoteconfig;

import lombok.NonNull;

public interface RemoteConfigClient {

    void syncConfig(@NonNull RemoteConfigSyncCallback remoteConfigSyncCallback);

    String getConfigAsString();

}
