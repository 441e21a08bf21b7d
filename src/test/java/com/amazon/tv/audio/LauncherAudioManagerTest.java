/*
 * Plays navigation sounds through LauncherAudioManager and checks the shadow SoundPool underneath.
 * Playback is posted to the manager's handler, so each test loads the sound first, idles the
 * handler's looper, then asks the shadow whether the resource was played.
 */
package com.amazon.tv.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;
import android.provider.Settings;

import com.amazon.tv.settings.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Navigation sounds, played unless the user turned sound effects off. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAudioManagerTest {

    /**
     * Reaches through the handler's player and its delegate to the platform SoundPool, loads the
     * sound and tells the shadow it loaded, so it is ready before it is played.
     */
    private static SoundPool loadedPool(LauncherAudioManager audio, int sound) {
        SoundPoolSystemPlayer player = audio.mHandler.mSoundPoolSystemPlayer.get();
        SoundPool pool = ((SoundPoolDelegate) player.mSoundPool).mSoundPool;
        player.loadSoundResource(sound);
        shadowOf(pool).notifyResourceLoaded(sound, true);
        return pool;
    }

    @Test
    public void playsTheSelectSound() {
        LauncherAudioManager audio = new LauncherAudioManager(RuntimeEnvironment.getApplication());
        SoundPool pool = loadedPool(audio, R.raw.e_menu_select_v7c);

        audio.playNavigationSoundEffect(R.raw.e_menu_select_v7c);
        // Playback is posted to the handler, so its looper is idled before checking.
        shadowOf(audio.mHandler.getLooper()).idle();

        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.e_menu_select_v7c));
    }

    @Test
    public void silentWhenSoundEffectsAreOff() {
        Application app = RuntimeEnvironment.getApplication();
        // 0 turns system sound effects off; it is set before the manager is built.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        LauncherAudioManager audio = new LauncherAudioManager(app);
        SoundPool pool = loadedPool(audio, R.raw.e_error_v2b);

        audio.playNavigationSoundEffect(R.raw.e_error_v2b);
        shadowOf(audio.mHandler.getLooper()).idle();

        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.e_error_v2b));
    }
}
