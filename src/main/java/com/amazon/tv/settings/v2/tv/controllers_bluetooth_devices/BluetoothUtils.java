/*
 * Static helpers that turn an IDevice into display text and check a platform feature.
 * getDeviceBatteryInfo and getDeviceTypeName pick a string resource from the device's type,
 * category and state. isAuracastSupported requires both the le_audio system feature and a global
 * setting equal to 1.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class BluetoothUtils {
    public static String getDeviceBatteryInfo(Resources resources, IDevice iDevice) {
        boolean hasBattery = false;
        // Device type 3 and MOBILE devices get no battery line, so the method returns null for
        // them.
        if (!(iDevice.getDeviceType$enumunboxing$() == 3 || iDevice.getDeviceCategory() == IDevice.DeviceCategory.MOBILE)) {
            hasBattery = true;
        }
        String batteryInfo = null;
        if (!hasBattery) {
            return null;
        }
        boolean isDeviceOnline = iDevice.isDeviceOnline();
        // An offline device shows the offline string only when its connection cannot be changed
        // from the UI; an offline device that can be reconnected gets null.
        if (isDeviceOnline || !iDevice.canChangeConnectionStateViaUi()) {
            if (!isDeviceOnline) {
                batteryInfo = resources.getString(R.string.remote_battery_offline);
            } else {
                int batteryLevel = iDevice.getBatteryLevel();
                // Levels outside 1 to 100, such as 0 or -1, show the generic online string, while
                // 57 is filled into remote_battery_level.
                batteryInfo = batteryLevel < 1 || batteryLevel > 100 ? resources.getString(R.string.remote_battery_online) : resources.getString(R.string.remote_battery_level, Integer.valueOf(batteryLevel));
            }
        }
        return batteryInfo;
    }

    public static String getDeviceTypeName(Resources resources, IDevice iDevice) {
        switch (iDevice.getDeviceCategory()) {
            case FIRE_TV_REMOTE:
                // Checks run in order: device type 3 first, then ringable, then voice, so a
                // ringable voice remote is labelled programmable.
                return iDevice.getDeviceType$enumunboxing$() == 3 ? resources.getString(R.string.remote_type_remote_app) : iDevice.isRingableDevice() ? resources.getString(R.string.remote_type_voice_programmable_remote) : iDevice.isVoiceEnabled() ? resources.getString(R.string.remote_type_voice_remote) : resources.getString(R.string.remote_type_basic_remote);
            case GAMEPAD:
                return iDevice.isAmazonController() ? resources.getString(R.string.remote_type_amazon_game_controller) : resources.getString(R.string.remote_type_game_controller);
            case OTHER:
            case AUDIO:
            case AURACAST:
                // These three categories fall through to the misc-type switch below.
                break;
            case MOBILE:
                return iDevice.getName();
            default:
                return resources.getString(R.string.remote_type_unknown);
        }
        switch (iDevice.getMiscDeviceType$enumunboxing$()) {
            case 1: // headphone
            case 3: // auracast
                return resources.getString(R.string.remote_type_headset);
            case 2: // speaker
                return resources.getString(R.string.remote_type_speaker);
            case 4: // keyboard
                return resources.getString(R.string.remote_type_keyboard);
            case 5: // mouse
                return resources.getString(R.string.remote_type_mouse);
            default:
                return resources.getString(R.string.remote_type_unknown);
        }
    }

    public static boolean isAuracastSupported(Context context) {
        // A null context or package manager gives false, as does any setting value other than 1.
        return (context == null || context.getPackageManager() == null || !context.getPackageManager().hasSystemFeature("com.amazon.feature.le_audio") || new GlobalSettingsHelper(context).getInt(0, "auracast_compatibility_setting") != 1) ? false : true;
    }
}
