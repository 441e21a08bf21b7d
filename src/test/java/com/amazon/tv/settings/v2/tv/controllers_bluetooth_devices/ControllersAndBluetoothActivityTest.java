/*
 * Drives ControllersAndBluetoothActivity through D-pad keys and system broadcasts in Robolectric.
 * Paired devices are seeded on the shadowed default adapter, and controller features are written
 * to global settings, before the screen opens. device builds a named device with a given class,
 * bond marks it bonded and adds it to the adapter's set, press sends a key, and settle lets
 * background work reach the screen. shows searches the visible view tree for a text. device,
 * settle and shows are public and static so other screen tests reuse them.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.BluetoothStack;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.connectivity.CsmConnectivityManager;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The Controllers & Bluetooth screen lists paired remotes and pairs a remote found by a search. */
@RunWith(RobolectricTestRunner.class)
public class ControllersAndBluetoothActivityTest {
    /**
     * This is the default adapter whose bonded set bond() grows one device at a time.
     */
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    public static BluetoothDevice device(String address, String name, int btClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor from an int, so the class value is written to a
        // parcel, rewound to position 0 and read back through CREATOR, and the parcel is recycled
        // afterwards.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(btClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return device;
    }

    private void bond(BluetoothDevice device) {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Copying the current bonded set keeps devices bonded earlier, and the device's own bond
        // state is set too, so both the device and the adapter report it bonded.
        Set<BluetoothDevice> bonded = new HashSet<>(mAdapter.getBondedDevices());
        bonded.add(device);
        shadowOf(mAdapter).setBondedDevices(bonded);
    }

    private static void press(Activity activity, int key) {
        // The key goes down then up, as a real press would, and settle follows so the screen has
        // reacted before the next step.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        settle();
    }

    /** Lets the connectivity manager's worker thread answer and the screen catch up (1.5 s of screen time). */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            // idleFor moves the shadowed clock forward 300 ms and runs whatever falls due, while
            // the short real sleep gives the worker thread time to post its answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shows(View v, String text) {
        return shows(v, text, false);
    }

    static boolean shows(View v, String text, boolean asStart) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // When asStart is set this is a prefix match on the text, otherwise an exact match;
        // contentEquals compares the characters whatever CharSequence the view holds.
        if (v instanceof TextView && (asStart ? ((TextView) v).getText().toString().startsWith(text)
                : text.contentEquals(((TextView) v).getText()))) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth first and returns at the first match; invisible views and
                // everything under them never match.
                if (shows(((ViewGroup) v).getChildAt(i), text, asStart)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aRemoteFoundBySearchIsPairedAndListedBesideThePairedOne() {
        // This remote is already paired before the screen opens, so it is listed at once.
        bond(device("00:11:22:33:44:55", "Living room remote", 0x050c));
        BluetoothDevice found = device("00:11:22:33:44:77", "New remote", 0x050c);
        // setCreatedBond(true) makes the shadowed device accept a bond request from the screen.
        shadowOf(found).setCreatedBond(true);
        shadowOf(found).setType(BluetoothDevice.DEVICE_TYPE_LE); // the service pairs an LE device as any Bluetooth one
        Activity activity = Robolectric.buildActivity(ControllersAndBluetoothActivity.class,
                new Intent("com.amazon.device.settings.action.CONTROLLERS")).setup().get();
        View screen = activity.getWindow().getDecorView();
        settle(); // the paired list comes
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // Remotes
        assertTrue(shows(screen, "Living room remote"));
        // The found remote is not shown until the search reports it.
        assertFalse(shows(screen, "New remote"));

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // Add New Remote: the search starts
        // The discovery result arrives as the system's ACTION_FOUND broadcast carrying the device.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        settle();
        assertTrue(shows(screen, "Remote")); // a found remote is shown by its kind
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // pair it
        assertEquals(6, ((CsmConnectivityManager) ((ControllersAndBluetoothActivity) activity).mConnectivityManager)
                .mControllerState); // the service is asked to pair

        // The adapter is updated before the bond-state broadcast, so anything the screen reads
        // when the broadcast arrives already counts the new remote as bonded.
        bond(found);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        settle();
        // After pairing, both remotes are listed.
        assertTrue(shows(screen, "Living room remote"));
        assertTrue(shows(screen, "New remote"));
    }

    @Test
    @Config(shadows = BluetoothStack.class) // the Bluetooth stack ends a bond as a device's does
    public void menuAsksToConfirmAndSelectUnpairsTheFocusedRemote() {
        BluetoothDevice living = device("00:11:22:33:44:55", "Living room remote", 0x050c);
        shadowOf(living).setCreatedBond(true);
        // With two bonded remotes, the unpaired one can be seen leaving while the other stays.
        bond(living);
        bond(device("00:11:22:33:44:66", "Kitchen remote", 0x050c));
        Activity activity = Robolectric.buildActivity(ControllersAndBluetoothActivity.class,
                new Intent("com.amazon.device.settings.action.CONTROLLERS")).setup().get();
        View screen = activity.getWindow().getDecorView();
        settle();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // Remotes: the first one is focused
        // MENU on the focused remote brings up the unpair prompt rather than acting at once.
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(shows(screen, "Press SELECT to unpair this remote."));

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // the service unpairs it
        // No progress text is left after the press's settle, so the unpair has finished within it.
        assertFalse(shows(screen, "Unpairing\u2026"));
        assertFalse(shows(screen, "Living room remote"));
        assertTrue(shows(screen, "Kitchen remote"));
    }

    @Test
    public void selectUpdatesTheRemoteAndThePromptGoesWhenTheUpdateIsDone() {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "controller_features_00:11:22:33:44:55", "firmware"); // the service offers this remote an update
        bond(device("00:11:22:33:44:55", "Living room remote", 0x050c));
        Activity activity = Robolectric.buildActivity(ControllersAndBluetoothActivity.class,
                new Intent("com.amazon.device.settings.action.CONTROLLERS")).setup().get();
        View screen = activity.getWindow().getDecorView();
        settle();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // Remotes: the remote is focused
        // The offered update shows as a prompt on the focused remote.
        assertTrue(shows(screen, "Press SELECT to update this remote."));

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // A second settle, after the press's own, gives the update more screen time before the
        // test checks that the prompt is gone.
        settle(); // the update takes the remote's time
        assertFalse(shows(screen, "Press SELECT to update this remote."));
        assertTrue(shows(screen, "Living room remote"));
    }

    @Test
    public void selectOnTheMakersRingableRemoteOpensItsCustomButtons() {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "controller_features_00:11:22:33:44:55", "ringable"); // only the maker's own remotes ring
        bond(device("00:11:22:33:44:55", "Living room remote", 0x050c));
        android.content.pm.PackageInfo vizzini = new android.content.pm.PackageInfo(); // the shortcut app takes the ingress
        vizzini.packageName = "com.amazon.vizzini";
        vizzini.applicationInfo = new android.content.pm.ApplicationInfo();
        vizzini.applicationInfo.packageName = vizzini.packageName;
        vizzini.applicationInfo.metaData = new android.os.Bundle();
        vizzini.applicationInfo.metaData.putBoolean("com.amazon.customizableshortcut.settings.ingress.supported", true);
        // The package is installed before the screen opens, so the remote row can pick it up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vizzini);
        Activity activity = Robolectric.buildActivity(ControllersAndBluetoothActivity.class,
                new Intent("com.amazon.device.settings.action.CONTROLLERS")).setup().get();
        settle();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // Remotes: the remote is focused, under the app's own name
        assertTrue(shows(activity.getWindow().getDecorView(), "Remote Pro"));

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity pops the first activity the screen started, which here is the
        // custom buttons screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomizableButtonsActivity.class.getName(), started.getComponent().getClassName());
        // The remote's address travels to the buttons screen under the DSN key.
        assertEquals("00:11:22:33:44:55", started.getStringExtra("CUSTOMIZABLE_SHORTCUT_DSN_KEY"));
    }

    @Test
    public void theDiscoveryDeepLinkOpensTheBluetoothDeviceSearch() {
        // The broadcast goes to the application, not to an open screen, and idling the looper
        // delivers it to its receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.tv.settings.DISCOVERY_DEEP_LINK"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The test opens exactly the intent the receiver started, so the search is reached through
        // the deep link's own intent.
        Activity activity = Robolectric.buildActivity(ControllersAndBluetoothActivity.class, started).setup().get();
        settle();
        assertTrue(shows(activity.getWindow().getDecorView(), "Put your Bluetooth device in pairing mode."));
    }

    /** The Audio level opened by its action shows the Auracast row, which reads what the screen sets up in onStart. */
    @Test
    public void audioDevicesActionOpensTheAuracastLevel() {
        // Both the LE audio system feature and the global compatibility setting of 1 are in place
        // before the screen is launched.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.amazon.feature.le_audio", true);
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "auracast_compatibility_setting", 1);
        Activity activity = Robolectric.buildActivity(ControllersAndBluetoothActivity.class,
                new Intent("com.amazon.device.settings.action.AUDIO_DEVICES")).setup().get();
        settle();
        assertTrue(shows(activity.getWindow().getDecorView(), "Auracast Broadcast"));
    }

    /** Turning the passcode off reports success to the screen; a second turn while the first restarts the broadcast fails. */
    @Test
    public void encryptionUpdateReportsItsOutcome() {
        // Clears the helper's static instance so state left by an earlier test is not reused.
        AuracastHelper.mInstance = null;
        com.amazon.android.service.DeviceSystemServices.install(RuntimeEnvironment.getApplication());
        // Runs the whole previous test to reach the Auracast level, its assertion included.
        audioDevicesActionOpensTheAuracastLevel();
        // Starts a broadcast through the helper the layout manager holds statically, then settles
        // so the broadcast is running before the updates.
        AuracastLayoutManager.mAuracastHelper.startAuracast();
        settle();
        java.util.List<String> results = new java.util.ArrayList<>();
        SettingHandler.UpdateSettingCallback callback = new SettingHandler.UpdateSettingCallback() {
            @Override public void onUpdateSuccess() { results.add("success"); }
            @Override public void onUpdateFailed() { results.add("failed"); }
        };
        SettingHandler<Boolean> handler = AuracastLayoutManager.mAuracastSettingHandlers.getEncryptAuracastSettingHandler();
        handler.updateSettingAsync(RuntimeEnvironment.getApplication(), false, UpdateMode.GUI, callback);
        // This update is sent straight after the first with no settle in between, which is what
        // makes it overlap the first.
        handler.updateSettingAsync(RuntimeEnvironment.getApplication(), true, UpdateMode.GUI, callback);
        // Results are recorded in call order, and both are in before the assertion with no looper
        // step after the calls.
        assertEquals(java.util.List.of("success", "failed"), results);
    }
}
