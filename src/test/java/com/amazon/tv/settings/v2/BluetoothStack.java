package com.amazon.tv.settings.v2;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The device's Bluetooth stack where the start plays it: a bond that removeBond() ends leaves the adapter's bonded
 * devices and BOND_STATE_CHANGED goes out, as "bt unbond" does (Robolectric's device only changes its own state).
 */
@Implements(BluetoothDevice.class)
public class BluetoothStack extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected boolean removeBond() {
        boolean removing = super.removeBond();
        if (removing) {
            new Start().bt(Arrays.asList("unbond", mDevice.getAddress()));
        }
        return removing;
    }
}
