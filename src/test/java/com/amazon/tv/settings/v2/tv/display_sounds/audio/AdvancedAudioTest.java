/*
 * Robolectric tests for the audio settings, driven two ways: by opening the display and sounds
 * activity with an action and pressing keys, or by calling the setting handlers from the factory
 * directly. Each test checks the result where it lands, which is the system sound effects setting,
 * an audio manager parameter, or the handlers' own reads. Handler writes made through the screen
 * finish on another thread, so those checks go through `await`, which sleeps and drains the main
 * looper until a condition holds. `tearDown` puts `SDK_INT` back to 35 because one test lowers it.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.tv.display_sounds.DisplayAndSoundsActivity;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Navigation sounds, dialogue boost, volume leveler and dialogue enhancer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AdvancedAudioTest {
    private Application mApp;
    private DisplayAndSoundsActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        // Clears the static singleton so any wrapper built during a test is made for that test's
        // application, not an earlier one.
        AmazonHdmiServiceManagerWrapper.instance = null;
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.bindCore();
    }

    @After
    public void tearDown() {
        // Undoes the `SDK_INT` of 33 set in `dialogueBoostAndAdvancedAudioExcludeEachOther`, so a
        // lowered API level set on a static field does not reach the next test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        AmazonHdmiServiceManagerWrapper.instance = null;
    }

    private void open(String action) {
        // The action is the prefix plus the argument, so `open("AUDIO")` sends an intent ending in
        // `.action.AUDIO`. `setup()` runs the activity through create, start and resume, and the
        // idle then drains posted work so the screen exists before any key is pressed.
        mActivity = Robolectric.buildActivity(DisplayAndSoundsActivity.class,
                new Intent("com.amazon.device.settings.action." + action)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int... keyCodes) {
        ScreenHost.key(mActivity, keyCodes);
    }

    /** The handlers write on their own executor: wait for it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 100 times at 20 ms, about 2 s, and stops as soon as the condition holds.
        // It never throws on timeout, so the caller's following assertEquals is what reports a
        // value that never arrived.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int soundEffects() {
        // The default of -1 tells an unset value apart from 0 and 1, which the home theatre test
        // relies on to show that nothing was written.
        return Settings.System.getInt(mApp.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, -1);
    }

    private String dialogueBoost() {
        // The audio manager answers in `key=value` form, so callers compare the whole string, such
        // as `Amazon_Dialog_Enhancer=3`.
        return ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).getParameters("Amazon_Dialog_Enhancer");
    }

    /** Audio > Navigation sounds: each click flips the system sound effects setting. */
    @Test
    public void navigationSoundsSwitchFlipsSoundEffects() throws Exception {
        open("AUDIO");
        // The first click is expected to write 0, so from an unset setting the switch starts out
        // on, and the second click brings it back to 1.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> soundEffects() == 0);
        assertEquals(0, soundEffects());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> soundEffects() == 1);
        assertEquals(1, soundEffects());
    }

    /** On a home theatre tuple the speakers belong to the tuple: the update succeeds but writes nothing. */
    @Test
    public void homeTheaterTupleLeavesSoundEffectsAlone() throws Exception {
        // `commit` writes the preference synchronously, so the flag is stored before the handler
        // runs and reads it.
        mApp.getSharedPreferences("wha_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("HomeTheaterModePreviousState", true).commit();
        // Only `onUpdateSuccess` counts down, so a failed update leaves the latch at 1 and the 5 s
        // await returns false.
        CountDownLatch done = new CountDownLatch(1);
        SettingHandlerFactory.getInstance().getHandler(SettingKey.NAVIGATION_SOUNDS).updateSettingAsync(mApp, 0,
                UpdateMode.GUI, new SettingHandler.UpdateSettingCallback() {
                    @Override public void onUpdateSuccess() { done.countDown(); }
                    @Override public void onUpdateFailed() { }
                });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Still -1, the unset default, which shows the successful update wrote no value.
        assertEquals(-1, soundEffects());
    }

    /** Audio > Dialogue boost > High sets the audio parameter the handler reads back. */
    @Test
    public void dialogueBoostLevelReachesTheAudioParameters() throws Exception {
        // The property is overridden before the screen opens, so the dialogue boost screen sees
        // the feature as supported.
        ShadowSystemProperties.override("ro.audio.dialogue_boost.supported", "true");
        open("DIALOGUE_BOOST");
        // Off, Low, Medium, High
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> "Amazon_Dialog_Enhancer=3".equals(dialogueBoost()));
        assertEquals("Amazon_Dialog_Enhancer=3", dialogueBoost());
    }

    /**
     * Dialogue boost and the advanced audio switches exclude each other: boost turns the leveler
     * off first, and turning the enhancer on turns boost off. (The device's audio manager is there
     * below API 34 only.)
     */
    @Test
    public void dialogueBoostAndAdvancedAudioExcludeEachOther() {
        ShadowSystemProperties.override("ro.audio.dialogue_boost.supported", "true");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        SettingHandlerFactory factory = SettingHandlerFactory.getInstance();
        // Synchronous update with no callback: the boolean result is the success check.
        assertTrue(factory.getHandler(SettingKey.VOLUME_LEVELER).updateSetting(mApp, true, UpdateMode.GUI, null));
        assertEquals(true, factory.getHandler(SettingKey.VOLUME_LEVELER).getSetting(mApp));

        // The leveler was switched on first so that the next assertion can show boost turning it
        // off. The value 3 is the same level the screen test selects as High.
        assertTrue(factory.getHandler(SettingKey.DIALOGUE_BOOST).updateSetting(mApp, 3, UpdateMode.GUI, null));
        assertEquals(false, factory.getHandler(SettingKey.VOLUME_LEVELER).getSetting(mApp));
        assertEquals(3, factory.getHandler(SettingKey.DIALOGUE_BOOST).getSetting(mApp));

        // The enhancer is switched on while boost is at 3, and the next line expects boost back at
        // 0.
        assertTrue(factory.getHandler(SettingKey.DIALOGUE_ENHANCER).updateSetting(mApp, true, UpdateMode.GUI, null));
        assertEquals(0, factory.getHandler(SettingKey.DIALOGUE_BOOST).getSetting(mApp));
        assertEquals(true, factory.getHandler(SettingKey.DIALOGUE_ENHANCER).getSetting(mApp));
    }
}
