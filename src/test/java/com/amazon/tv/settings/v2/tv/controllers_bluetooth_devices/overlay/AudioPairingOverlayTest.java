/*
 * Drives the audio pairing overlay service under Robolectric. Two devices are first marked bonded
 * on the shadow Bluetooth adapter, and the service is then started with the button-click action.
 * Its root view is checked and sent key events: only the device of class 0x0418 must be listed, a
 * center press on the list must turn Not connected into Connected, and a back key-up must make the
 * service stop itself.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.KeyEvent;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.ControllersAndBluetoothActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

/** The audio button's drawer lists paired audio devices, connects one on a press and closes on back. */
@RunWith(RobolectricTestRunner.class)
public class AudioPairingOverlayTest {
    /**
     * Action of the intent that buildService hands to onStartCommand.
     */
    private static final String AP_BUTTON = "com.amazon.tv.settings.v2.bt_overlay.action.AP_BUTTON_CLICK_ACTION";

    @Test
    public void pairedHeadphonesAreListedAndConnectedButNotTheRemote() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(ControllersAndBluetoothActivityTest.device("00:11:22:33:44:99", "Headphones", 0x0418));
        bonded.add(ControllersAndBluetoothActivityTest.device("00:11:22:33:44:55", "Remote", 0x050c));
        for (BluetoothDevice d : bonded) {
            // Each device is marked bonded on its own shadow too, not only through the adapter's
            // bonded set.
            shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        }
        shadowOf(adapter).setBondedDevices(bonded);

        ServiceController<AudioPairingOverlay> controller =
                Robolectric.buildService(AudioPairingOverlay.class, new Intent(AP_BUTTON)).create().startCommand(0, 1);
        AudioPairingOverlay overlay = controller.get();
        ControllersAndBluetoothActivityTest.settle();
        assertTrue(ControllersAndBluetoothActivityTest.shows(overlay.mRootView, "Headphones"));
        assertTrue(ControllersAndBluetoothActivityTest.shows(overlay.mRootView, "Not connected"));
        assertFalse(ControllersAndBluetoothActivityTest.shows(overlay.mRootView, "Remote"));

        // Focus goes to the paired list first so the center key events reach its row, the only
        // device listed.
        overlay.mRootView.findViewById(com.amazon.tv.settings.v2.R.id.paired_device_list).requestFocus();
        overlay.mRootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        overlay.mRootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ControllersAndBluetoothActivityTest.settle();
        assertTrue(ControllersAndBluetoothActivityTest.shows(overlay.mRootView, "Connected"));

        // Only a key-up is sent for back, and the test expects that alone to stop the service.
        overlay.mRootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }
}
