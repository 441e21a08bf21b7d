/*
 * Checks the app's handling of key 190 sent as ACTION_GLOBAL_BUTTON broadcasts, first a down event
 * and then an up event, as the platform delivers it. Each test reads which service the press
 * started. A normal press starts AudioPairingOverlay with the AP_BUTTON_CLICK_ACTION action. No
 * service starts while SettingsApplication's Bluetooth screen flag is set, or on a multi-modal
 * device whose secure setting isA2DPDisabled is "true". tearDown resets the static flag, which
 * would otherwise carry over to later tests.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay.AudioPairingOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The remote's audio-pairing key (190), sent by the platform as a global button, opens the pairing overlay. */
@RunWith(RobolectricTestRunner.class)
public class GlobalKeyHandlerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the start queue so getNextStartedService sees only the starts this test causes.
        shadowOf(mApp).clearStartedServices();
    }

    @After
    public void tearDown() {
        // A static field outlives the test in the same JVM; reset it so the next test does not see
        // an open Bluetooth screen.
        SettingsApplication.mIsBtSettingsActive = false;
    }

    private Intent pressPairKey() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // setPackage limits delivery to this app's receivers.
            mApp.sendBroadcast(new Intent(Intent.ACTION_GLOBAL_BUTTON).setPackage(mApp.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, 190)));
            // Idling after each event lets the down event be handled before the up event is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when the press started no service.
        return shadowOf(mApp).getNextStartedService();
    }

    @Test
    public void keyReleaseStartsTheAudioPairingOverlayOnce() {
        Intent started = pressPairKey();
        assertEquals(AudioPairingOverlay.class.getName(), started.getComponent().getClassName());
        assertEquals("com.amazon.tv.settings.v2.bt_overlay.action.AP_BUTTON_CLICK_ACTION", started.getAction());
        // A second poll is empty: the down event started nothing and the up event started one
        // service.
        assertNull("only the key release acts", shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void noOverlayWhileTheBluetoothScreenIsOpen() {
        SettingsApplication.mIsBtSettingsActive = true;
        assertNull(pressPairKey());
    }

    @Test
    public void multiModelDeviceRefusesWhenA2dpIsDisabledButPairsOtherwise() {
        // Makes the device report the multi-modal feature, the case in which the A2DP setting is
        // checked.
        shadowOf(mApp.getPackageManager()).setSystemFeature(Capability.MULTI_MODAL_FTV.getFeatureName(), true);
        Settings.Secure.putString(mApp.getContentResolver(), "isA2DPDisabled", "true");
        // the device plays the error chime instead
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + mApp.getPackageName() + "/"
                + R.raw.med_ui_error_generic), new ShadowMediaPlayer.MediaInfo(300, 0));
        // With A2DP disabled, the press starts no overlay.
        assertNull(pressPairKey());

        // The same press on the same device now starts the overlay, so the setting is read at each
        // press rather than once.
        Settings.Secure.putString(mApp.getContentResolver(), "isA2DPDisabled", "false");
        assertEquals(AudioPairingOverlay.class.getName(), pressPairKey().getComponent().getClassName());
    }
}
