/*
 * Exercises HomeAudioManager with no whole-home-audio service bound. It drives the manager's own
 * mode-change listener by hand to check the stored tuple flag and the relay to registered
 * listeners. It also checks that gaming mode and AVLS device control stay false.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAudioManagerTest {

    /** A tuple change reported by the whole-home-audio service is stored and passed to the screens. */
    @Test
    public void homeTheaterModeChangeIsStoredAndPassedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeAudioManager manager = new HomeAudioManager(context);
        List<Boolean> seen = new ArrayList<>();
        // seen records each value the manager passes on, in the order it passes them.
        manager.mHTTModeChangeListeners.add(seen::add);

        // Calls the manager's listener directly, as the service would on a mode change.
        manager.mHomeTheaterModeChangeListener.onHomeTheaterModeChange(true);
        assertTrue(manager.isHomeTheaterTuple());
        manager.mHomeTheaterModeChangeListener.onHomeTheaterModeChange(false);

        assertFalse(manager.isHomeTheaterTuple());
        assertEquals(List.of(true, false), seen);
    }

    /** Without a service connection gaming mode reads off and setting it changes nothing. */
    @Test
    public void gamingModeWithoutServiceIsOff() throws Exception {
        HomeAudioManager manager = new HomeAudioManager(RuntimeEnvironment.getApplication());
        // No service is bound in this test, so the call does not change the value read back below.
        manager.setGamingMode(true);
        assertFalse(manager.getGamingMode());
        assertFalse(manager.getDeviceControlAvlsMode());
    }
}
