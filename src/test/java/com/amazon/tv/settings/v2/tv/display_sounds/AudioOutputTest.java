/*
 * Drives the audio output screens of DisplayAndSoundsActivity in two device set-ups. In the first,
 * model AFTRS with a bound TV settings service, choices are read back from tvsettings_ global
 * settings. That service writes them on its own threads, so each check waits through await. In the
 * second, with the decoding-disabled property set, choice 653 must open a dialog, and only its
 * positive button writes the HDMI output setting. setUp saves the DeviceInfo singleton so that
 * tearDown can put it back.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.function.BooleanSupplier;

/** Audio output: on the Margo TV through the TV settings service, elsewhere the Dolby warning. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AudioOutputTest {
    private Application mApp;
    private DisplayAndSoundsActivity mActivity;
    private DeviceInfo mDeviceInfo;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        // The wrapper's cached instance is cleared in both setUp and tearDown so no test reuses
        // one built for another.
        AmazonHdmiServiceManagerWrapper.instance = null;
        mDeviceInfo = DeviceInfo.sInstance;
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.bindCore();
    }

    @After
    public void tearDown() {
        // the device type is read once per DeviceInfo
        DeviceInfo.sInstance = mDeviceInfo;
        AmazonHdmiServiceManagerWrapper.instance = null;
    }

    private void open(String action) {
        mActivity = Robolectric.buildActivity(DisplayAndSoundsActivity.class,
                new Intent("com.amazon.device.settings.action." + action)).setup().get();
        // Runs work posted during creation before any key is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int... keyCodes) {
        ScreenHost.key(mActivity, keyCodes);
    }

    /** The TV settings service answers on its own threads: wait for it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus a main-looper idle, about 2 s in all. It
        // returns quietly on timeout, so the assertion that follows reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String tvSetting(String id) {
        return Settings.Global.getString(mApp.getContentResolver(), "tvsettings_" + id);
    }

    /**
     * Margo: Optical > Dolby Digital sets the optical modulation and the output; an HDMI format
     * waits for HDMI to be plugged in.
     */
    @Test
    public void margoOutputGoesThroughTheTvSettingsService() throws Exception {
        ShadowBuild.setModel("AFTRS");
        // A new DeviceInfo is built after the model change, since the device type is read once per
        // instance.
        DeviceInfo.sInstance = new DeviceInfo(mApp, true);
        // Binding to this component returns a plain Binder, so the screen's bind to the TV
        // settings service succeeds in the test.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName("amazon.tvsettings", "amazon.tvsettings.TvSettingsService"), new Binder());
        open("AUDIO_OUTPUT");
        // The test starts from output 300 reported through the service, with TV speakers on.
        await(() -> mActivity.mDolbyAudioManager.mCurrentAudioOutput == 300);
        assertTrue(mActivity.mDolbyAudioManager.mTvSpeakersBooleanGetter.get());

        // TV speakers, HDMI audio, Optical audio: Optical > Dolby Digital
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // This path must set audio_output to 302 and audio_modulation to 404. The output is
        // awaited first, then the modulation is checked.
        await(() -> "302".equals(tvSetting("audio_output")));
        assertEquals("404", tvSetting("audio_modulation"));
        assertEquals(302, mActivity.mDolbyAudioManager.mCurrentAudioOutput);

        // HDMI > Dolby Digital Plus while no HDMI sink is plugged in: the output stays optical
        mActivity.mDolbyAudioManager.onDolbyAudioClicked(203);
        await(() -> "403".equals(tvSetting("audio_modulation")));
        // One more idle lets any posted output change run before the check that the output did not
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("302", tvSetting("audio_output"));

        // Plug state 1 reports an HDMI sink. After this, the same 203 click is expected to move
        // the output to 301.
        mApp.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1));
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.mDolbyAudioManager.onDolbyAudioClicked(203);
        await(() -> "301".equals(tvSetting("audio_output")));
        assertEquals("301", tvSetting("audio_output"));
    }

    /** Without Dolby decoding, forcing Dolby Digital asks first; only OK sets the HDMI output. */
    @Test
    public void forcedDolbyWithoutDecodingAsksFirst() {
        ShadowSystemProperties.override("ro.audio.dolby.decoding.disabled", "true");
        open("DOLBY_DIGITAL");
        // With decoding reported disabled, choice 653 must open a confirmation instead of writing
        // the setting right away.
        mActivity.mDolbyAudioManager.onDolbyAudioClicked(653);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open, nothing is written yet and the HDMI output key is still unset.
        assertEquals(null, Settings.Global.getString(mApp.getContentResolver(), AmazonHdmiServiceManager.KEY_AUDIO_OUTPUT));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click's posted work runs here, before the value is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dolby_HDMI", Settings.Global.getString(mApp.getContentResolver(), AmazonHdmiServiceManager.KEY_AUDIO_OUTPUT));
    }
}
