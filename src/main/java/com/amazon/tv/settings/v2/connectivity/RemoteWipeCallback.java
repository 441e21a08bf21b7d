package com.amazon.tv.settings.v2.connectivity;

/**
 * Marker type; ControllerProviderFactoryResetHelper casts instances to the FactoryResetService
 * anonymous class.
 */
public interface RemoteWipeCallback {
}
