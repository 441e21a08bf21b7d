/*
 * Drives the network settings screen with key presses and checks three things: the Wi-Fi row
 * switches the radio, the wake-on-network and eco rows write their settings, and the
 * troubleshooting row reboots the device. setUp resets shared state before each test. It installs
 * the device services, drops the Wi-Fi delegate's static instance, sets a purchase country, binds
 * the core and gives the shadow Wi-Fi manager an empty scan list. Each test calls open() first.
 * click() then walks focus to a row by its title, and answer() presses a button on the latest
 * dialog and drains the main looper.
 */
package com.amazon.tv.settings.v2.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The network screen's radio and power rows, and the troubleshooting row that offers a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NetworkTogglesTest {
    private Application mApp;
    private NetworkActivity mActivity;
    private WifiManager mWifi;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        // The delegate is held in a static field, so without this an instance from an earlier test
        // would carry over into this one.
        WifiNetworkDelegate.sInstance = null;
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.bindCore();
        mWifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // The list starts with no scanned networks, so key walks only cross the screen's fixed
        // rows.
        shadowOf(mWifi).setScanResults(new ArrayList<>());
    }

    private void open() {
        mActivity = Robolectric.buildActivity(NetworkActivity.class,
                new Intent("android.settings.WIFI_SETTINGS")).setup().get();
        // Drains work the activity posted, so the list is built and focused before the first key
        // press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int keyCode) {
        ScreenHost.key(mActivity, keyCode);
    }

    /** Moves through the list to the row with this title, and clicks it. */
    private void click(int titleId) {
        String title = mActivity.getString(titleId);
        // The title is checked before each press, so a row that is already focused is clicked at
        // once. Steps 0 to 14 press down and steps 15 to 29 press up. A row below the start is
        // found on the way down, and one above it on the way back. If neither pass finds the row
        // within 30 steps, the test fails.
        for (int i = 0; i < 30; i++) {
            if (ScreenHost.focused(mActivity).contains(title)) {
                press(KeyEvent.KEYCODE_DPAD_CENTER);
                return;
            }
            press(i < 15 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Casts the latest dialog to AlertDialog, so a screen that showed some other dialog fails with
     * a ClassCastException. Idling afterwards lets the button's posted work run before the test
     * asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wi-Fi off asks first (the negative button turns it off); Wi-Fi on takes effect at once. */
    @Test
    public void wifiToggleTurnsTheRadioOffAfterAskingAndBackOn() {
        open();
        click(R.string.wifi_toggle_title);
        // Clicking while Wi-Fi is on only brings up the confirmation, so the radio is still on
        // here.
        assertTrue(mWifi.isWifiEnabled());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(mWifi.isWifiEnabled());

        // With Wi-Fi off the click takes effect with no dialog, so the state is checked straight
        // away.
        click(R.string.wifi_toggle_title);
        assertTrue(mWifi.isWifiEnabled());
    }

    /** Eco-design devices: wake on network is stored by the power manager; the eco switch turns the radios off. */
    @Test
    public void ecoRowsSetWakeOnNetworkAndTurnTheInterfacesOff() {
        // Set before open() so the screen sees the eco-design property when it builds its rows.
        SystemProperties.set("ro.ftv.eco_design", "true");
        open();
        click(R.string.wake_on_network_title);
        // Defaults to 0, so an unwritten setting reads as off and the assertion needs an explicit
        // write of 1.
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "amazon_wake_on_network", 0));

        click(R.string.eco_network_setting);
        assertFalse(mWifi.isWifiEnabled());
        // Defaults to 1, so the assertion passes only if the screen explicitly wrote 0.
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "ethernet_interface_enabled", 1));
    }

    /** Troubleshooting offers a restart: cancel leaves the device up, restart reboots it. */
    @Test
    public void troubleshootingRestartsTheDeviceOnlyWhenAsked() {
        open();
        PowerManager power = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        click(R.string.wifi_troubleshoot_title);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, shadowOf(power).getTimesRebooted());

        // Cancelling leaves focus on the troubleshooting row, so pressing centre opens the restart
        // dialog again.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(power).getTimesRebooted());
    }
}
