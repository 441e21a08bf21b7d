/*
 * Empty class; ArcusConfigManager receives an instance as a constructor argument.
 */
package com.amazon.tv.config.factory;

public final class RemoteConfigurationManager_Factory {
}
