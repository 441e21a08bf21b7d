/*
 * Exercises the quick menu from the key press through to the activities its buttons start, under a
 * landscape TV screen configuration. pressSettingsKey sends the global-button broadcast carrying a
 * settings key event. openHud takes the activity that broadcast started, builds HudActivity from
 * that intent and waits for its button row, which is inflated off the UI thread. press focuses a
 * button, sends a D-pad center down/up pair and returns whatever activity that started; some tests
 * read or set HudActivity's fields directly.
 */
package com.amazon.tv.settings.v2.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.settings.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The remote's settings key brings up the quick menu; its buttons open what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HudActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void pressSettingsKey() {
        // setPackage limits the broadcast to this app's receivers.
        Intent global = new Intent(Intent.ACTION_GLOBAL_BUTTON).setPackage(mApp.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SETTINGS));
        mApp.sendBroadcast(global);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the HUD from the intent GlobalKeyHandler sent and waits for its buttons (inflated off the UI thread). */
    private HudActivity openHud() throws InterruptedException {
        pressSettingsKey();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("settings key started nothing", started);
        assertEquals(HudActivity.class.getName(), started.getComponent().getClassName());
        HudActivity hud = Robolectric.buildActivity(HudActivity.class, started).setup().get();
        // Polls up to 50 times, 10 ms apart (about 0.5 s), for the button container. The 100 ms of
        // looper time afterwards lets any posted layout or focus work settle.
        for (int i = 0; i < 50 && hud.findViewById(R.id.hud_buttons) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return hud;
    }

    private static Intent press(HudActivity hud, int buttonId) {
        View button = hud.findViewById(buttonId);
        // Focus comes first because the center key acts on the focused view. A failed requestFocus
        // would send the press somewhere else.
        assertTrue(button.requestFocus());
        hud.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        hud.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        return shadowOf(hud).getNextStartedActivity();
    }

    @Test
    public void settingsKeyOpensQuickMenuWhoseSettingsButtonOpensTheLaunchersSettings() throws Exception {
        HudActivity hud = openHud();
        // Visibility is checked on the button's parent container, the view the soundbar test
        // expects to be GONE.
        assertEquals(View.VISIBLE, ((View) hud.findViewById(R.id.hud_settings_button).getParent()).getVisibility());

        Intent settings = press(hud, R.id.hud_settings_button);
        assertNotNull("settings button did nothing", settings);
        assertEquals("amazon.intent.action.MAINSETTINGS", settings.getAction());
        assertEquals("com.amazon.tv.launcher.ui.MainSettingsActivity", settings.getComponent().getClassName());
    }

    @Test
    public void soundbarTakesTheSettingsPlaceWhileArcAudioIsConnected() throws Exception {
        // With this secure flag at 1, the menu is expected to hide the settings entry and offer
        // the soundbar entry.
        Settings.Secure.putInt(mApp.getContentResolver(), "controllable_arc_connected_audio", 1);
        HudActivity hud = openHud();
        assertEquals(View.GONE, ((View) hud.findViewById(R.id.hud_settings_button).getParent()).getVisibility());

        Intent soundbar = press(hud, R.id.hud_soundbar_button);
        assertNotNull("soundbar button did nothing", soundbar);
        assertEquals("com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarActivity",
                soundbar.getComponent().getClassName());
    }

    @Test
    public void movingFocusShowsOnlyTheFocusedButtonsDescription() throws Exception {
        HudActivity hud = openHud();
        View apps = hud.findViewById(R.id.hud_apps_library_button);
        assertTrue(apps.requestFocus());
        assertEquals(View.VISIBLE, hud.findViewById(R.id.hud_apps_library_description).getVisibility());

        // focusSearch finds the neighbour to the right, and requesting focus on it moves focus as
        // a D-pad right press would.
        apps.focusSearch(View.FOCUS_RIGHT).requestFocus(View.FOCUS_RIGHT);
        assertTrue(hud.findViewById(R.id.hud_settings_button).isFocused());
        assertEquals(View.VISIBLE, hud.findViewById(R.id.hud_settings_description).getVisibility());
        assertEquals(View.GONE, hud.findViewById(R.id.hud_apps_library_description).getVisibility());
    }

    @Test
    public void theSettingsButtonBroadcastOpensTheQuickMenu() throws Exception {
        // An explicit component, so only SettingsButtonReceiver receives this broadcast.
        mApp.sendBroadcast(new Intent().setClassName(mApp, SettingsButtonReceiver.class.getName()));
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) { // the receiver starts it from its own thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            started = shadowOf(mApp).getNextStartedActivity();
        }
        assertNotNull("the settings button broadcast started nothing", started);
        assertEquals(HudActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void movingTheHearingAidSliderUnmutesTheSound() throws Exception {
        HudActivity hud = openHud();
        AudioManager audio = (AudioManager) hud.getSystemService(Context.AUDIO_SERVICE);
        hud.mAudioManager = audio; // as onCreate sets it on a device with hearing-aid support
        // Muting first means the slider change must clear the mute as well as set the volume.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);

        // Progress 5 with fromUser true should become the music stream's volume.
        hud.onProgressChanged(hud.mHearingAidSlider, 5, true);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
