package com.amazon.identity.kcpsdk.common;

/**
 * Shrinker-made helpers of an unboxed device type enum: a constant is passed as its ordinal + 1
 * (0 stands for null).
 */
public final class DeviceTypeOrdinals {
    private DeviceTypeOrdinals() {
    }

    /** The id of the device type constant (its ordinal); a null constant throws as unboxing null would. */
    public static int getDeviceType(int deviceType) {
        if (deviceType == 0) {
            throw new NullPointerException("deviceType is null");
        }
        return deviceType - 1;
    }
}
