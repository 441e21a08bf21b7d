/*
 * Holds fixed sets of device types and a check for ambient-experience support. Each set is built
 * once at class load from a fixed array. isAmbientExperienceSupported asks the package manager for
 * a system feature before it consults AmbientManager.
 */
package com.amazon.tv.rsecapabilities;

import android.content.Context;

import com.amazon.ambient.service.AmbientManager;
import com.amazon.tv.config.DeviceInfo;

import java.util.Arrays;
import java.util.HashSet;

public final class RseCaps {
    /**
     * Raw HashSet with a single entry, DEVICE_5182030, so a lookup tests membership of a device
     * type and not its order.
     */
    public static final HashSet PAIRED_CONTROLLER_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5182030}));

    /**
     * This set and the four below each hold only DEVICE_5085522, so a membership test on any of
     * them gives the same answer for a given device type.
     */
    public static final HashSet NETWORK_SETTINGS_DISABLED_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5085522}));
    public static final HashSet RESTART_BROADCAST_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5085522}));
    public static final HashSet RESTART_BUTTON_DISABLED_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5085522}));
    public static final HashSet FACTORY_RESET_BROADCAST_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5085522}));
    public static final HashSet SLEEP_BUTTON_DISABLED_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5085522}));
    /**
     * The only set holding both device types, so it contains every member of the other six sets.
     */
    public static final HashSet TIME_ZONE_PREFERENCE_DISABLED_DEVICES = new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.DEVICE_5182030, DeviceInfo.DeviceType.DEVICE_5085522}));

    static {
        DeviceInfo.DeviceType first = DeviceInfo.DeviceType.DEVICE_5182030;
        DeviceInfo.DeviceType second = DeviceInfo.DeviceType.DEVICE_5085522;
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{second}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{second}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first, second}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{first}));
        new HashSet(Arrays.asList(new DeviceInfo.DeviceType[]{second}));
    }

    /**
     * Returns true only when the system feature is declared and AmbientManager reports support. If
     * the feature is missing, AmbientManager is never looked up and the result stays false.
     */
    public static boolean isAmbientExperienceSupported(Context context) {
        // The application context is used for both the feature query and the manager lookup.
        Context appContext = context.getApplicationContext();
        boolean result = false;

        if (appContext.getPackageManager().hasSystemFeature("com.fireos.sdk.amazon_ambient_service")) {
            AmbientManager ambientManager = AmbientManager.getAmbientManager(appContext);
            if (ambientManager.isAmbientSupported()) {
                result = true;
            }
        }

        return result;
    }
}
