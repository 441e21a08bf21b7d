/*
 * Runs FindMyOOBEActivity with a remote type in its intent and follows the dialogs it shows one
 * after another. Each test presses a screen's button and checks which screen comes next and when
 * the activity finishes. One test starts from the other end: a bond broadcast for a remote whose
 * features are set in global settings goes through the trigger service to the wizard's launch. The
 * charge type, set through system properties, decides which screens a ringable remote gets.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Find My intro wizard shown after a remote pairs: its screens in order, and the ones it skips. */
@RunWith(RobolectricTestRunner.class)
public class FindMyOOBEActivityTest {
    @Before
    public void setUp() {
        // Each test gets a fresh DeviceInfo singleton, so no earlier test's instance is carried
        // over.
        DeviceInfo.sInstance = new DeviceInfo(RuntimeEnvironment.getApplication(), false);
    }

    private static ActivityController<FindMyOOBEActivity> launch(String remoteType) {
        // Each test picks the wizard's screens through this one extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindMyOOBEActivity.class)
                .putExtra("extra_remote_type", remoteType);
        return Robolectric.buildActivity(FindMyOOBEActivity.class, intent).setup();
    }

    private static void press(Dialog dialog, int buttonId) {
        // Clicks the screen's own button, then drains the looper so the next dialog is up before
        // the test reads it.
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a screen's dialog shows. */
    private static String text(Dialog dialog) {
        // innerText gathers the visible texts of the dialog window, so startsWith checks what the
        // screen shows first.
        return shadowOf(dialog.getWindow().getDecorView()).innerText();
    }

    @Test
    public void pairingAHandsFreeRemoteStartsTheWizardForIt() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Setup is marked complete before the bond arrives.
        android.provider.Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // the controller service knows this remote as a hands-free one
        android.provider.Settings.Global.putString(app.getContentResolver(), "controller_features_00:11:22:33:44:55", "handsfree");
        android.bluetooth.BluetoothDevice remote = ControllersAndBluetoothActivityTest.device("00:11:22:33:44:55", "Remote", 0x050c);
        shadowOf(remote).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(remote));
        // This is the bond-state broadcast the app's receiver reacts to when a remote pairs.
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, remote)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, android.bluetooth.BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent trigger;
        do { // the receiver starts the trigger service (the app may have started others before)
            // Each call pops the next started service, and intents without a component are passed
            // over too.
            trigger = shadowOf(app).getNextStartedService();
        } while (trigger.getComponent() == null || !trigger.getComponent().getClassName().endsWith("FindMyOOBETriggerService"));
        // The trigger is run by hand with the intent the receiver sent: create, then one start
        // with flags 0 and start id 1.
        Robolectric.buildService(com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.findmy.FindMyOOBETriggerService.class,
                trigger).create().startCommand(0, 1);
        ControllersAndBluetoothActivityTest.settle(); // the service connects, then the paired list comes
        ControllersAndBluetoothActivityTest.settle();

        // The activity the trigger service started is the wizard, with the remote's type carried
        // over from global settings.
        Intent wizard = shadowOf(app).getNextStartedActivity();
        assertEquals(FindMyOOBEActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("handsfree", wizard.getStringExtra("extra_remote_type"));
    }

    @Test
    public void handsFreeRemoteShowsPrivacyThenFindRemoteThenEnds() {
        ActivityController<FindMyOOBEActivity> controller = launch("handsfree");
        assertTrue(text(ShadowDialog.getLatestDialog()).startsWith("Hands-Free Voice and Your Privacy"));
        // The privacy screen comes first, and its button leads to the find-remote screen; the
        // activity stays open until that screen's button is pressed.
        press(ShadowDialog.getLatestDialog(), R.id.handsfree_privacy_screen_button);
        Dialog findRemote = ShadowDialog.getLatestDialog();
        assertTrue(findRemote.findViewById(R.id.handsfree_find_remote_screen_button) != null);
        assertTrue(text(findRemote).startsWith("Find Your Remote Hands-Free"));
        assertFalse(controller.get().isFinishing());
        press(findRemote, R.id.handsfree_find_remote_screen_button);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void finishingTheHandsFreeWizardClosesBothScreens() {
        launch("handsfree");
        Dialog privacy = ShadowDialog.getLatestDialog();
        press(privacy, R.id.handsfree_privacy_screen_button);
        Dialog findRemote = ShadowDialog.getLatestDialog();
        press(findRemote, R.id.handsfree_find_remote_screen_button);
        // Neither dialog is left showing once the wizard ends.
        assertFalse(privacy.isShowing());
        assertFalse(findRemote.isShowing());
    }

    @Test
    public void ringableRemoteOnAWallChargedStickShowsOnlyTheWelcome() {
        // A wall charger keeps the ringable flow to the welcome screen alone.
        SystemProperties.set("sys.usb.charge_type", "wall_charger");
        ActivityController<FindMyOOBEActivity> controller = launch("ringable");
        assertTrue(text(ShadowDialog.getLatestDialog()).startsWith("Welcome to Find My Remote"));
        press(ShadowDialog.getLatestDialog(), R.id.find_my_oobe_welcome_screen_button);
        // The power-outlet and Alexa Anytime screens are skipped here.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void lowPowerUsbChargingAddsThePowerOutletScreen() {
        // Low-power USB charging puts the power-outlet alert after the welcome screen, and its
        // neutral button ends the wizard.
        SystemProperties.set("sys.usb.charge_type", "usb_low_power");
        ActivityController<FindMyOOBEActivity> controller = launch("ringable");
        press(ShadowDialog.getLatestDialog(), R.id.find_my_oobe_welcome_screen_button);
        AlertDialog powerOutlet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep Your Remote Charged", shadowOf(powerOutlet).getTitle().toString());
        powerOutlet.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backOnAScreenEndsTheWizard() {
        ActivityController<FindMyOOBEActivity> controller = launch("handsfree");
        // cancel() is what Back does on a cancelable dialog, and here it ends the wizard from the
        // first screen.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
