package com.amazon.tv.settings.v2.profile;

/**
 * Holds the shared {@link DeviceProfile} instance.
 */
public final class DeviceProfileFactory {
    // Volatile so that once the reference is updated, readers see the latest value.
    public static volatile DeviceProfile sDeviceProfileInstance;

}
