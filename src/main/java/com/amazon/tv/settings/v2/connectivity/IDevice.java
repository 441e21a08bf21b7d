/*
 * Common view of a connectable device, implemented by CsmDevice, exposing identity, names,
 * battery, capability flags and a DeviceCategory.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.view.InputDevice;

public interface IDevice {

    /**
     * CsmDevice.getDeviceCategory can return every value except ALL, choosing among them from the
     * device's category codes.
     */
    public enum DeviceCategory {
        FIRE_TV_REMOTE,
        GAMEPAD,
        MOBILE,
        OTHER,
        ALL,
        HEARING_AID,
        AUDIO,
        AURACAST,
        AURACAST_HEARING_AID,
    }

    boolean canChangeConnectionStateViaUi();

    String getAddress();

    int getBatteryLevel();

    long getCsisGroupId();

    String getDetailedName();

    DeviceCategory getDeviceCategory();

    int getDeviceType$enumunboxing$();

    String getDsn();

    int getGameControllerType$enumunboxing$();

    int getLegacyDeviceType();

    int getMiscDeviceType$enumunboxing$();

    String getName();

    String getVersion();

    boolean hasIrBlaster();

    boolean isAmazonController();

    boolean isDeviceOnline();

    boolean isHandsFreeRemote();

    boolean isRingableDevice();

    boolean isSubDevice();

    boolean isUpdatable();

    boolean isUpdateAvailable();

    boolean isVoiceEnabled();

    boolean matches(InputDevice aDevice);

    boolean supportsAudioOut();

    boolean supportsUnpairing();
}
