/*
 * Exposes the factory that creates configuration clients from params.
 */
package com.amazon.tv.remoteconfig;

public interface RemoteConfigCoreComponent {

    RemoteConfigClientImpl.Factory geRemoteConfigClientImplFactory();

}
