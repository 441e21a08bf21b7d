package com.amazon.tv.config;

/**
 * Handles device capabilities based on the device type.
 */
@Deprecated
@SuppressWarnings("DeprecatedIsStillUsed")
public final class LegacyDeviceCapability
{
    /**
     * Determines if the device supports Ultra UD.
     *
     * @param type Given a device type, will return whether or not that device supports Ultra UD.
     *
     * @return Returns true if the device supports Ultra UD.
     */
    static boolean deviceSupportsUltraUD(final DeviceInfo.DeviceType type)
    {
        // A null type throws NullPointerException, because switching on an enum dereferences it.
        switch (type)
        {
        // Only the device types listed here report support; every type added later defaults to
        // false until it is added.
        case SLOANE:
        case MARGO:
        case NEEDLE:
        case DEVICE_1534884:
        case DEVICE_3885204:
        case DEVICE_5341696:
        case DEVICE_1709350:
        case DEVICE_1594076:
        case DEVICE_5021858:
        case KEIRA:
        case JOYCE:
        case BLANCHE:
        case ELKA:
        case STARK:
        case DEVICE_1739748:
        case DEVICE_5013850:
            return true;

        default:
            return false;
        }
    }
}
