// Stand-in for com.amazon.connectivitymanager.RemoteDevice (the controller connectivity service SDK, absent
// here): a Bluetooth device as the service describes it. Categories come from the device's Bluetooth class:
// 1 remote control, 3 gamepad, 6 audio output, 12 phone; what the service learns from its own remotes (14 ringable,
// 22 hands-free, an offered firmware update) from Settings.Global controller_features_<ADDRESS>, a comma list of
// ringable, handsfree and firmware. A ringable or hands-free remote is the device maker's own (10).
package com.amazon.connectivitymanager;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.hardware.input.InputManager;
import android.content.Context;
import android.view.InputDevice;

public class RemoteDevice {
    public static final int CATEGORY_REMOTE = 1;
    public static final int CATEGORY_GAMEPAD = 3;
    public static final int CATEGORY_AUDIO = 6;
    public static final int CATEGORY_AMAZON = 10;
    public static final int CATEGORY_MOBILE = 12;
    public static final int CATEGORY_RINGABLE = 14;
    public static final int CATEGORY_HANDS_FREE = 22;
    public static final int PAIRED_STATE_PAIRING = 0;
    public static final int PAIRED_STATE_PAIRED = 1;
    public static final int PAIRED_STATE_UNPAIRED = 2;
    /** The service's type of a device it pairs and links over Bluetooth, whatever the transport (see getType). */
    public static final int TYPE_BLUETOOTH = 1;

    private final String mAddress;
    private final String mName;
    private final int mType;
    private final int[] mCategory;
    private final int mPairedState;
    private final int mConnectionState;
    private final int mBatteryLevel;
    private final String mInputDescriptor;
    private boolean mUpdatable;

    public RemoteDevice(String address, String name, int type, int[] category, int pairedState, int connectionState,
            int batteryLevel, String inputDescriptor) {
        mAddress = address;
        mName = name;
        mType = type;
        mCategory = category;
        mPairedState = pairedState;
        mConnectionState = connectionState;
        mBatteryLevel = batteryLevel;
        mInputDescriptor = inputDescriptor;
    }

    /** Describes a Bluetooth device; {@code connected} is the service's view of its link. */
    static RemoteDevice from(Context context, BluetoothDevice device, boolean connected) {
        int bond = device.getBondState();
        int paired = bond == BluetoothDevice.BOND_BONDED ? PAIRED_STATE_PAIRED
                : bond == BluetoothDevice.BOND_BONDING ? PAIRED_STATE_PAIRING : PAIRED_STATE_UNPAIRED;
        int battery;
        try {
            battery = device.getBatteryLevel();
        } catch (RuntimeException e) {
            battery = -1;
        }
        String features = context == null ? null : android.provider.Settings.Global.getString(context.getContentResolver(),
                "controller_features_" + device.getAddress());
        java.util.List<String> known = java.util.Arrays.asList(features == null ? new String[0] : features.split(","));
        java.util.List<Integer> categories = new java.util.ArrayList<>();
        for (int c : categoriesOf(device.getBluetoothClass())) {
            categories.add(c);
        }
        if (known.contains("ringable")) {
            categories.add(CATEGORY_RINGABLE);
        }
        if (known.contains("handsfree")) {
            categories.add(CATEGORY_HANDS_FREE);
        }
        if (known.contains("ringable") || known.contains("handsfree")) {
            categories.add(CATEGORY_AMAZON); // only the maker's own remotes ring or listen hands-free
        }
        RemoteDevice remote = new RemoteDevice(device.getAddress(), device.getName(), TYPE_BLUETOOTH,
                categories.stream().mapToInt(Integer::intValue).toArray(), paired, connected ? 2 : 0, battery,
                inputDescriptorOf(context, device.getAddress()));
        remote.mUpdatable = known.contains("firmware");
        return remote;
    }

    private static int[] categoriesOf(BluetoothClass btClass) {
        if (btClass == null) {
            return new int[0];
        }
        int deviceClass = btClass.getDeviceClass();
        switch (btClass.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.PERIPHERAL:
                if (deviceClass == BluetoothClass.Device.PERIPHERAL_NON_KEYBOARD_NON_POINTING
                        || (deviceClass & 0x3C) == 0x0C) {
                    return new int[] {CATEGORY_REMOTE};
                }
                if ((deviceClass & 0x3C) == 0x04 || (deviceClass & 0x3C) == 0x08) {
                    return new int[] {CATEGORY_GAMEPAD};
                }
                return new int[0];
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return new int[] {CATEGORY_AUDIO};
            case BluetoothClass.Device.Major.PHONE:
                return new int[] {CATEGORY_MOBILE};
            default:
                return new int[0];
        }
    }

    private static String inputDescriptorOf(Context context, String address) {
        InputManager im = context == null ? null : (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        if (im == null || address == null) {
            return null;
        }
        for (int id : im.getInputDeviceIds()) {
            InputDevice d = im.getInputDevice(id);
            if (d != null && address.equalsIgnoreCase(d.getBluetoothAddress())) {
                return d.getDescriptor();
            }
        }
        return null;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    /**
     * The service's type: 1 a Bluetooth device (classic, LE or dual alike: paired, unpaired and connected through
     * the service); 2 a remote the device keeps paired (its pair events are not the app's, it is never unpaired);
     * 3 the remote app (no battery, known by its detailed name).
     */
    public int getType() {
        return mType;
    }

    public int[] getCategory() {
        return mCategory.clone();
    }

    public int getPairedState() {
        return mPairedState;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public String getInputDescriptor() {
        return mInputDescriptor;
    }

    /** The device serial number; Bluetooth devices here are known by their address. */
    public String getDSN() {
        return mAddress;
    }

    public boolean isVoiceEnabled() {
        return false;
    }

    /** Whether the service offers the device a firmware update. */
    public boolean isUpdatable() {
        return mUpdatable;
    }

    /** Whether this is one earbud/hearing aid of a coordinated set. */
    public boolean isSubDevice() {
        return false;
    }

    /** The coordinated set the device belongs to; -1 for none. */
    public long getCsisGroupId() {
        return -1L;
    }

    /** Firmware version; empty when the device doesn't report one. */
    public String getVersion() {
        return "";
    }

    /** 1 for a gamepad, -1 for other devices. */
    public int getGameControllerType() {
        for (int c : mCategory) {
            if (c == CATEGORY_GAMEPAD) {
                return 1;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "RemoteDevice{" + mAddress + ", " + mName + ", paired=" + mPairedState + ", conn=" + mConnectionState + "}";
    }
}
