package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Display & Sounds opened by its deep links: a resolution change with its 20 s confirm, and the surround sound choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DisplayAndSoundsActivityTest {
    private Application mApp;
    private DisplayAndSoundsActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        // The wrapper is a process-wide singleton: each test gets one for its own application.
        AmazonHdmiServiceManagerWrapper.instance = null;
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        Intent core = Utils.createCoreServiceIntent();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(core, core.getComponent(),
                new SettingsCoreBinder(mApp));
    }

    private void open(String action) {
        mActivity = Robolectric.buildActivity(DisplayAndSoundsActivity.class,
                new Intent("com.amazon.device.settings.action." + action)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int committedResolution() {
        return Settings.Global.getInt(mApp.getContentResolver(), AmazonHdmiServiceManager.KEY_RESOLUTION_ID, 0);
    }

    /** Video settings > Video resolution > 720p 60Hz: the service applies it and the dialog asks to keep it. */
    private AlertDialog chooseResolution720p60() {
        open("VIDEO_SETTINGS");
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, committedResolution());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Auto (up to 1080p 60Hz) to 720p 60Hz"));
        return dialog;
    }

    @Test
    public void confirmKeepsTheNewResolution() {
        AlertDialog dialog = chooseResolution720p60();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(2, committedResolution());
    }

    @Test
    public void unansweredDialogRevertsAfterTwentySeconds() {
        AlertDialog dialog = chooseResolution720p60();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, committedResolution());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(0, committedResolution());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void revertButtonRestoresThePreviousResolution() {
        chooseResolution720p60().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, committedResolution());
    }

    @Test
    public void stereoSurroundSoundSetsTheHdmiAudioOutput() {
        open("DOLBY_DIGITAL");
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("None", Settings.Global.getString(mApp.getContentResolver(), AmazonHdmiServiceManager.KEY_AUDIO_OUTPUT));
        open("DOLBY_DIGITAL");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Auto_HDMI", Settings.Global.getString(mApp.getContentResolver(), AmazonHdmiServiceManager.KEY_AUDIO_OUTPUT));
    }
}
