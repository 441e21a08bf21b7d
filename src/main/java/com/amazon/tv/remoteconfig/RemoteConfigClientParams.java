/*
 * Immutable settings for one client, built with Lombok's builder. A null clientId or
 * defaultConfiguration throws, and a null region defers to the account marketplace.
 */
package com.amazon.tv.remoteconfig;

import com.amazon.tv.remoteconfig.network.Region;

import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

@Builder(builderClassName = "RemoteConfigClientParamsBuilder")
public final class RemoteConfigClientParams {

    @NonNull
    final String clientId;
    @Singular
    final Map<String, String> clientHeaderParams;
    @NonNull
    final String defaultConfiguration;
    final Region region;

}
