/*
 * Empty module; the core component builder supplies one when none is set.
 */
package com.amazon.tv.remoteconfig;

public final class RemoteConfigCoreModule {
}
