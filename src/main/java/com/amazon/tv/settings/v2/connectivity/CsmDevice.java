/*
 * Adapts a connectivity-manager RemoteDevice to IDevice by translating its numeric type, category
 * codes and game-controller type into the values the settings UI expects. Most capability checks
 * are membership tests on the category array via contains, so the order of the checks decides the
 * result when a device reports several codes. The connection state is captured once at
 * construction, either read from the device or passed in, so isDeviceOnline reflects that snapshot
 * rather than the live state. The Context supplies localized fallback names and the
 * Auracast-support check that gates the audio categories and isSubDevice.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.Context;
import android.view.InputDevice;

import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.BluetoothUtils;
import com.amazon.tv.settings.v2.util.Utils;

public final class CsmDevice implements IDevice {
    /**
     * Snapshot taken in the constructor; 2 is the only value isDeviceOnline treats as online.
     */
    public final int mConnectionState;
    public final Context mContext;
    public final RemoteDevice mDevice;

    public CsmDevice(RemoteDevice aDevice, Context aContext) {
        this.mDevice = aDevice;
        this.mContext = aContext;
        this.mConnectionState = aDevice.getConnectionState();
        aDevice.getPairedState();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final DeviceCategory getDeviceCategory() {
        DeviceCategory category;
        RemoteDevice remoteDevice = this.mDevice;
        int[] deviceCategories = remoteDevice.getCategory();
        // Checks run in priority order: a device reporting codes 3 and 1 is a GAMEPAD because 3 is
        // tested first, and code 12 yields MOBILE only when neither gamepad nor remote codes are
        // present.
        if (contains(deviceCategories, 3)) {
            category = DeviceCategory.GAMEPAD;
        } else if (contains(deviceCategories, 1) || contains(deviceCategories, 4)) {
            category = DeviceCategory.FIRE_TV_REMOTE;
        } else if (contains(deviceCategories, 12)) {
            category = DeviceCategory.MOBILE;
        } else if (!BluetoothUtils.isAuracastSupported(this.mContext)) {
            return contains(deviceCategories, 13) ? DeviceCategory.HEARING_AID : DeviceCategory.OTHER;
        } else {
            // True whenever both 19 and 17 are present, whether or not 13 is, so such a device is
            // AURACAST_HEARING_AID rather than AURACAST.
            boolean isAuracast = (contains(deviceCategories, 13) && contains(deviceCategories, 19) && contains(deviceCategories, 17)) || (contains(deviceCategories, 19) && contains(deviceCategories, 17));
            if (isAuracast) {
                return DeviceCategory.AURACAST_HEARING_AID;
            }
            if (contains(deviceCategories, 17)) {
                return DeviceCategory.AURACAST;
            }
            if (contains(deviceCategories, 6) || contains(deviceCategories, 18) || contains(deviceCategories, 19)) {
                return DeviceCategory.AUDIO;
            }
            if (contains(deviceCategories, 13)) {
                return DeviceCategory.HEARING_AID;
            }
            category = DeviceCategory.OTHER;
        }
        return category;
    }

    /**
     * Lets the caller supply the connection state instead of reading it from the device.
     */
    public CsmDevice(RemoteDevice aDevice, int aConnectionState, Context aContext) {
        this.mDevice = aDevice;
        this.mConnectionState = aConnectionState;
        aDevice.getPairedState();
        this.mContext = aContext;
    }

    public CsmDevice(RemoteDevice aDevice, Context aContext, int aPairedState) {
        this.mDevice = aDevice;
        this.mConnectionState = aDevice.getConnectionState();
        this.mContext = aContext;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final int getDeviceType$enumunboxing$() {
        // Types 1, 2 and 3 pass through unchanged; any other value, for example 7, becomes 4.
        int remoteType = this.mDevice.getType();
        if (remoteType == 1) {
            return 1;
        }
        if (remoteType == 2) {
            return 2;
        }
        if (remoteType != 3) {
            return 4;
        }
        return 3;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final String getAddress() {
        return this.mDevice.getAddress();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isUpdatable() {
        return this.mDevice.isUpdatable();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final String getDsn() {
        return this.mDevice.getDSN();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isVoiceEnabled() {
        return this.mDevice.isVoiceEnabled();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final int getLegacyDeviceType() {
        return 0;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final int getMiscDeviceType$enumunboxing$() {
        RemoteDevice remoteDevice = this.mDevice;
        int[] remoteDevicesCategory = remoteDevice.getCategory();
        // The first match wins in the order 5, 6, 9, 7, 8, mapping to 1, 2, 3, 5, 4; with none of
        // them the result is 6. For example, {7, 9} returns 3 because 9 is tested before 7.
        if (contains(remoteDevicesCategory, 5)) {
            return 1;
        }
        if (contains(remoteDevicesCategory, 6)) {
            return 2;
        }
        if (contains(remoteDevicesCategory, 9)) {
            return 3;
        }
        if (contains(remoteDevicesCategory, 7)) {
            return 5;
        }
        return contains(remoteDevicesCategory, 8) ? 4 : 6;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isSubDevice() {
        // Reports false for every device when Auracast is unsupported, even if the device itself
        // says it is a sub-device.
        return BluetoothUtils.isAuracastSupported(this.mContext) && this.mDevice.isSubDevice();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean supportsUnpairing() {
        RemoteDevice remoteDevice = this.mDevice;
        // Unpairing is refused for category 4 and for type 2 devices; every other device can be
        // unpaired.
        return (contains(remoteDevice.getCategory(), 4) || remoteDevice.getType() == 2) ? false : true;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isDeviceOnline() {
        return this.mConnectionState == 2;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean hasIrBlaster() {
        return contains(this.mDevice.getCategory(), 11);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isHandsFreeRemote() {
        return contains(this.mDevice.getCategory(), 22);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isRingableDevice() {
        return contains(this.mDevice.getCategory(), 14);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final long getCsisGroupId() {
        return this.mDevice.getCsisGroupId();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final String getVersion() {
        return this.mDevice.getVersion();
    }

    /**
     * Linear scan, so an empty array gives false for every code; a null array throws
     * NullPointerException.
     */
    public static boolean contains(int[] aCategories, int aDesiredCategory) {
        for (int category : aCategories) {
            if (category == aDesiredCategory) {
                return true;
            }
        }
        return false;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean canChangeConnectionStateViaUi() {
        RemoteDevice remoteDevice = this.mDevice;
        // Only type 1 devices without category 10 can be connected or disconnected from the UI.
        return remoteDevice.getType() == 1 && !contains(remoteDevice.getCategory(), 10);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean supportsAudioOut() {
        return contains(this.mDevice.getCategory(), 6);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isAmazonController() {
        RemoteDevice remoteDevice = this.mDevice;
        // Category 10 or 4 marks an Amazon controller; getName uses this to choose a generated
        // label over the device's own name.
        return contains(remoteDevice.getCategory(), 10) || contains(remoteDevice.getCategory(), 4);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final int getBatteryLevel() {
        return this.mDevice.getBatteryLevel();
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean isUpdateAvailable() {
        return false;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final boolean matches(InputDevice aDevice) {
        // A null InputDevice never matches; otherwise the two descriptors are compared with
        // equals, called on the InputDevice's descriptor.
        return aDevice != null && aDevice.getDescriptor().equals(this.mDevice.getInputDescriptor());
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final int getGameControllerType$enumunboxing$() {
        // Maps 0 to 1 and 1 to 2; any other value, such as 5, becomes 3.
        int legacyGameControllerType = this.mDevice.getGameControllerType();
        if (legacyGameControllerType == 0) {
            return 1;
        }
        return legacyGameControllerType == 1 ? 2 : 3;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final String getName() {
        String result;
        RemoteDevice remoteDevice = this.mDevice;
        // Amazon controllers get a localized generic label instead of their reported name; other
        // devices return the RemoteDevice's name unchanged.
        if (isAmazonController()) {
            int resId = R.string.pair_searching_input_device_no_name;
            // Checks go in order: category 4 wins over ringable (14), which wins over gamepad (3).
            // For example, {4, 3} gets the remote-app label and {10, 14, 3} gets the remote-pro
            // label.
            if (contains(remoteDevice.getCategory(), 4)) {
                resId = R.string.pair_searching_amazon_remote_app_no_name;
            } else if (isRingableDevice()) {
                resId = R.string.pair_searching_amazon_remote_pro_no_name;
            } else {
                boolean isAmazonController = isAmazonController();
                boolean isGamepad = contains(remoteDevice.getCategory(), 3);
                if (isGamepad) {
                    resId = isAmazonController ? R.string.pair_searching_amazon_game_controller_no_name : R.string.pair_searching_gamepad_no_name;
                } else {
                    if (isAmazonController) {
                        // For the remaining remote case, the label depends on the device this runs
                        // on: a first-party smart TV is checked before any smart TV, and otherwise
                        // the plain remote label is used.
                        if (DeviceInfo.getInstance().is1PSmartTV()) {
                            resId = R.string.pair_searching_amazon_remote_no_name_smart_tv_first_party;
                        } else if (Utils.isSmartTv(this.mContext)) {
                            resId = R.string.pair_searching_amazon_remote_no_name_smart_tv;
                        } else {
                            resId = R.string.pair_searching_amazon_remote_no_name;
                        }
                    }
                }
            }
            result = this.mContext.getString(resId);
        } else {
            result = remoteDevice.getName();
        }
        return result;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IDevice
    public final String getDetailedName() {
        // Unlike getName, always returns the device's reported name, even for Amazon controllers.
        return this.mDevice.getName();
    }
}
