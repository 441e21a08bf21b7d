/*
 * Adapts a Device record to IDevice. Simple getters pass its fields through, while the category,
 * type and capability answers are computed by testing bits of its integer type field against fixed
 * masks. Several answers are constants, such as a CSIS group id of 0 and false for the hands-free,
 * ringable and sub-device checks. matches identifies an InputDevice by descriptor, or by product
 * id for low firmware versions of types with bit 0x10 or 0x20.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.util.Log;
import android.view.InputDevice;

import com.amazon.tv.settings.v2.tv.devices.Device;

/**
 * Abstract of a device used by the FireTV controller settings.
 */
public final class ControllerManagerDevice implements IDevice {
    public final Device mDevice;

    public ControllerManagerDevice(Device device) {
        mDevice = device;
    }

    @Override
    public String getAddress() {
        return mDevice.address;
    }

    @Override
    public int getBatteryLevel() {
        return mDevice.battery;
    }

    @Override
    public long getCsisGroupId() {
        return 0;
    }

    @Override
    public String getDetailedName() {
        return mDevice.detailName;
    }

    @Override
    public DeviceCategory getDeviceCategory() {
        DeviceCategory category = DeviceCategory.OTHER;
        int type = mDevice.type;
        // The two masks share no bits, so at most one matches. For example, type 0x1 gives the
        // remote category, 0x2 gives GAMEPAD, and 0 gives OTHER.
        if ((type & 0x1f79d) != 0) {
            category = DeviceCategory.FIRE_TV_REMOTE;
        } else if ((type & 0x40000822) != 0) {
            category = DeviceCategory.GAMEPAD;
        }
        return category;
    }

    @Override
    public int getDeviceType$enumunboxing$() {
        int type = mDevice.type;
        // Checks run in order. For example, 0x10 gives 2, 0x1 gives 1, 0x4 gives 3 and 0 gives 4,
        // while 0x5 gives 1 because the wider mask is tested before bit 0x4.
        if ((type & 0x30) != 0) {
            return 2;
        }
        if ((type & 0x4001ff8b) != 0) {
            return 1;
        }
        return (type & 4) != 0 ? 3 : 4;
    }

    @Override
    public String getDsn() {
        return mDevice.serial;
    }

    @Override
    public int getGameControllerType$enumunboxing$() {
        int type = mDevice.type;
        // Compares the whole value, not a bit. 32 gives 1 and 2 gives 2; any other value,
        // including 32 combined with other bits, gives 3.
        return type == 32 ? 1 :
                type == 2 ? 2 :
                        3;
    }

    @Override
    public int getLegacyDeviceType() {
        return mDevice.type;
    }

    @Override
    public int getMiscDeviceType$enumunboxing$() {
        int type = mDevice.type;
        // Both 0x100000 and 0x200000 together are tested first. For example, 0x300000 gives 3,
        // 0x200000 gives 2, and 0x10100000 gives 1 because 0x100000 is tested before 0x10000000.
        // No matching bit gives 6.
        return (type & 0x100000) != 0 && (type & 0x200000) != 0 ? 3 :
                (type & 0x200000) != 0 ? 2 :
                        (type & 0x100000) != 0 ? 1 :
                                (type & 0x10000000) != 0 ? 5 :
                                        (type & 0x20000000) != 0 ? 4 :
                                                6;
    }

    @Override
    public String getName() {
        return mDevice.name;
    }

    @Override
    public String getVersion() {
        return mDevice.version;
    }

    @Override
    public boolean hasIrBlaster() {
        return (mDevice.type & 0x1a400) != 0;
    }

    @Override
    public boolean isAmazonController() {
        return (mDevice.type & 0x1ffbf) != 0;
    }

    @Override
    public boolean isDeviceOnline() {
        return mDevice.online;
    }

    @Override
    public boolean isHandsFreeRemote() {
        return false;
    }

    @Override
    public boolean isRingableDevice() {
        return false;
    }

    @Override
    public boolean isSubDevice() {
        return false;
    }

    @Override
    public boolean isUpdatable() {
        // Needs an available update, an online device and a synced version; isUpdateAvailable
        // checks only the first.
        return mDevice.update && mDevice.online && mDevice.versionSynced;
    }

    @Override
    public boolean isUpdateAvailable() {
        return mDevice.update;
    }

    @Override
    public boolean isVoiceEnabled() {
        return (mDevice.type & 0x1ffb1) != 0;
    }

    @Override
    public boolean matches(InputDevice device) {
        if (device == null) {
            return false;
        }

        int type = mDevice.type;
        // Older firmware versions of these remotes are matched by product id instead of descriptor
        boolean hasLocalDescriptor;
        // Example: type 0x10 with version "65" gives false and falls back to product id 0x407,
        // while "66" uses the descriptor. A version that is not an integer uses the descriptor.
        try {
            if ((type & 0x10) != 0) {
                hasLocalDescriptor = Integer.parseInt(mDevice.version) >= 66;
            } else if ((type & 0x20) != 0) {
                hasLocalDescriptor = Integer.parseInt(mDevice.version) >= 31;
            } else {
                hasLocalDescriptor = true;
            }
        } catch (NumberFormatException e) {
            if (Log.isLoggable("Device", Log.DEBUG)) {
                Log.d("Device", "Couldn't parse the device version: " + mDevice.version, e);
            }
            hasLocalDescriptor = true;
        }

        return hasLocalDescriptor ?
                device.getDescriptor().equals(mDevice.inputDescriptor) :
                (type & 0x10) != 0 && device.getProductId() == 0x407 ||
                        (type & 0x20) != 0 && device.getProductId() == 0x406;
    }

    @Override
    public boolean supportsAudioOut() {
        return (mDevice.type & 0x200000) != 0;
    }

    @Override
    public boolean supportsUnpairing() {
        int type = mDevice.type;
        // Unpairing is refused when any of the bits 0x4, 0x10 or 0x20 is set.
        return (type & 4) == 0 &&
                (type & 0x30) == 0;
    }

    @Override
    public boolean canChangeConnectionStateViaUi() {
        int type = mDevice.type;
        // False exactly when getDeviceType$enumunboxing$ would return 1, 2 or 3, so only types
        // that map to 4 can change connection state here.
        return (type & 0x4001ff8b) == 0 &&
                (type & 0x30) == 0 &&
                (type & 4) == 0;
    }
}
