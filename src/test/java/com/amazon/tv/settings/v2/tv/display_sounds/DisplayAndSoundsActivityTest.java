package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemProperties;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.tv.settings.v2.tv.BuellerVideoOverscanActivity;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/**
 * Display & Sounds opened by its deep links: the hub's outside screens, a resolution, colour depth or HDR change with
 * its 20 s confirm, the HDMI and display switches, ambient mode and Matter casting, and the surround sound choice.
 */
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
        ScreenHost.bindCore();
    }

    private void open(String action) {
        mActivity = Robolectric.buildActivity(DisplayAndSoundsActivity.class,
                new Intent("com.amazon.device.settings.action." + action)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int... keyCodes) {
        ScreenHost.key(mActivity, keyCodes);
    }

    private void feature(String name) {
        shadowOf(mApp.getPackageManager()).setSystemFeature(name, true);
    }

    private Intent nextStarted() {
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        return next != null ? next : shadowOf(mApp).getNextStartedActivity();
    }

    /** Waits for a write the screen hands to its settings thread. */
    private String secureAfterWrite(String name, String before) throws InterruptedException {
        String value = before;
        for (int i = 0; i < 100 && java.util.Objects.equals(value, before); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            value = Settings.Secure.getString(mApp.getContentResolver(), name);
        }
        return value;
    }

    private AlertDialog shownDialog(String expected) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(expected));
        return dialog;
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

    /** Keeping a resolution other than Auto also switches cinema mode (offered at Auto only) off. */
    @Test
    public void confirmKeepsTheNewResolution() {
        Settings.Global.putInt(mApp.getContentResolver(), "cinema_mode_status", 1);
        AlertDialog dialog = chooseResolution720p60();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(2, committedResolution());
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "cinema_mode_status", -1));
    }

    /** The hub opens the screensaver app by its action and the overscan calibration screen of this app. */
    @Test
    public void hubOpensScreensaversAndOverscanCalibration() {
        open("DISPLAY_AND_SOUNDS");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.amazon.device.settings.action.SCREENSAVERS", nextStarted().getAction());
        // Video settings: resolution, cinema mode, overscan.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(BuellerVideoOverscanActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Chooses 10 bits on the colour depth screen: written at once; returns the confirm dialog. */
    private AlertDialog changeColorDepthTo10() {
        feature("com.amazon.capability.color_depth");
        open("VIDEO_COLOR_DEPTH");
        // 12 bits, 10 bits, 8 bits (selected).
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("10", SystemProperties.get("persist.sys.open.deepcolor"));
        return shownDialog(mApp.getString(com.amazon.tv.settings.v2.R.string.color_depth_upto_10_bits_change_message));
    }

    /** Colour depth 10 bits is written, the resolution re-applied, and kept on confirm. */
    @Test
    public void colorDepthChangeIsKeptOnConfirm() {
        changeColorDepthTo10().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("10", SystemProperties.get("persist.sys.open.deepcolor"));
    }

    /** Reverting a colour depth change with the depth never set writes it back unset: 8 bits, the device's default. */
    @Test
    public void colorDepthRevertKeepsTheOldDepth() {
        changeColorDepthTo10().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SystemProperties.get("persist.sys.open.deepcolor"));
        assertEquals(303, ResolutionManager.getCurrentColorDepthId());
    }

    /** Reverting an HDR change writes back the device's default (forced HDR where it supports always-HDR). */
    @Test
    public void dynamicRangeRevertRestoresThePreviousSetting() {
        feature("com.amazon.capability.always_hdr_support");
        open("VIDEO_HDR_SETTING");
        // Forced HDR (selected), adaptive.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("adaptive", SystemProperties.get("persist.sys.hdmi.hdr.enable"));
        shownDialog("").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("forced", SystemProperties.get("persist.sys.hdmi.hdr.enable"));
    }

    /** The action of a row built by a getter focuses that row of the hub. */
    @Test
    public void cecActionFocusesTheCecRow() {
        open("HDMI_CEC_DEVICE_CONTROL");
        assertEquals("HDMI CEC Device Control", ScreenHost.focused(mActivity).get(0));
    }

    /** The HDMI CEC switch of the hub and the super resolution switch save where the device reads them. */
    @Test
    public void cecAndSuperResolutionSwitchesSave() {
        feature("com.amazon.capability.super_resolution_mode_support");
        open("DISPLAY_AND_SOUNDS");
        // Screensavers, Video settings, Audio settings, HDMI CEC.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "hdmi_control_enabled", -1));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "hdmi_control_enabled", -1));

        open("VIDEO_SETTINGS");
        // Resolution, cinema mode, overscan, super resolution (on by default).
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("disable", SystemProperties.get("persist.sys.open.sr.mode"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("enable", SystemProperties.get("persist.sys.open.sr.mode"));
    }

    /** Low latency and sleep mode choices are written and each list closes back to the video settings. */
    @Test
    public void lowLatencyAndSleepModeChoicesSaveAndGoBack() {
        feature("com.amazon.capability.low_latency_support");
        feature("com.amazon.capability.sleep_mode_behavior_support");
        open("VIDEO_SETTINGS");
        // Resolution, cinema mode, overscan, low latency (Auto, On, Off).
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("enable", SystemProperties.get("persist.sys.hdmi.ll.mode"));
        // Back on the list: sleep mode (No signal, Black screen).
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("on", SystemProperties.get("persist.sys.hdmi.sleep_mode"));
    }

    /** Ambient mode (on a device with the ambient service, online) and Matter casting switches save to Settings.Secure. */
    @Test
    public void ambientAndMatterCastingSwitchesSave() throws InterruptedException {
        feature("com.fireos.sdk.amazon_ambient_service");
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Settings.Secure.putInt(mApp.getContentResolver(), "matter_casting_supported", 1);

        open("AMBIENT_MODE");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("0", secureAfterWrite("ambient_experience_enabled", null));

        open("MATTER_3P_CASTING");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        String matter = secureAfterWrite("matter_casting", null);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(matter.equals("1") ? "0" : "1", secureAfterWrite("matter_casting", matter));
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
    public void aDeviceWithoutDolbyDecodingOffersNoSurroundSound() {
        SystemProperties.set("ro.audio.dolby.decoding.disabled", "true");
        open("AUDIO");
        java.util.List<String> texts = ScreenHost.texts(mActivity);
        assertTrue(texts.toString(), texts.contains("Navigation sounds") && !texts.contains("Surround sound"));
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
