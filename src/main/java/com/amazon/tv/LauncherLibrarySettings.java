/*
 * Holds the shared launcher settings instance with default animation integers and pixel values,
 * and answers whether the current device type supports internationalization.
 */
package com.amazon.tv;

import android.util.ArrayMap;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.util.SettingsBase;

/**
 * Launcher library settings
 */
public final class LauncherLibrarySettings extends SettingsBase {
    /**
     * Created eagerly as a single instance shared by all callers.
     */
    public static final LauncherLibrarySettings sInstance = new LauncherLibrarySettings();

    public final ArrayMap<String, Integer> mDefaultAnimIntegers = new ArrayMap<>(16);
    public final ArrayMap<String, Float> mDefaultAnimPixels = new ArrayMap<>(8);

    public static boolean supportsInternationalization() {
        // MARGO and STARK devices do not support internationalization
        final int ordinal = DeviceInfo.getInstance().getDeviceType().ordinal();
        return ordinal != DeviceInfo.DeviceType.MARGO.ordinal() && ordinal != DeviceInfo.DeviceType.STARK.ordinal();
    }

    public final void addAnimInt(final String key, final Integer value) {
        this.mDefaultAnimIntegers.put(key, value);
    }

    public final int getAnimInt(final String s) {
        // A missing key returns 0 rather than unboxing a null; addAnimInt with an existing key
        // replaces its value.
        return this.mDefaultAnimIntegers.containsKey(s) ? this.mDefaultAnimIntegers.get(s) : 0;
    }
}
