/*
 * Tests the shutdown timer preference directly, without an activity. The preference is built on a
 * secure settings helper whose writes run on a single-thread executor that the test owns. A click
 * goes through the preference's switch handler. The executor is then shut down and awaited, so the
 * write has finished before the attentive timeout and the rebuilt switch are checked.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.amazon.tv.settingslib.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The shutdown timer row (node 9): its switch writes the attentive timeout and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class ShutdownTimerPreferenceTest {
    private static Layout.Switch onlySwitch(ShutdownTimerPreference preference) {
        return (Layout.Switch) preference.mShutdownTimerLayoutGetter.get().mChildren.get(0);
    }

    /**
     * Shutting down and awaiting the executor is the only synchronisation with the background
     * write. Each executor therefore serves one click, and a new one is needed for the next.
     */
    private static void clickAndWait(ShutdownTimerPreference preference, ExecutorService executor) throws Exception {
        preference.onSwitchClicked(onlySwitch(preference));
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void switchTurnsTheFourHourTimeoutOffAndOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app's start sets the attentive timeout to never (ro.sys.idle_timeout_enabled is unset here),
        // on its own settings thread: wait for it.
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the value is -1. The test then starts from the off state, and
        // the app's own write cannot land after the test's click.
        while (Settings.Secure.getInt(context.getContentResolver(), "attentive_timeout", 0) != -1
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ShutdownTimerPreference preference =
                new ShutdownTimerPreference(context, new SecureSettingsHelper(context, executor));
        Layout.Switch timerSwitch = onlySwitch(preference);
        assertEquals(9, timerSwitch.mNodeId);
        assertEquals("Shutdown Timer", timerSwitch.getTitle());
        assertFalse(timerSwitch.getSwitchState());

        clickAndWait(preference, executor);
        // Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000.
        assertEquals(4 * 60 * 60 * 1000, Settings.Secure.getInt(context.getContentResolver(), "attentive_timeout", 0));
        assertTrue(onlySwitch(preference).getSwitchState());

        executor = Executors.newSingleThreadExecutor();
        // A new executor and preference are required because clickAndWait has shut down the
        // previous executor.
        preference = new ShutdownTimerPreference(context, new SecureSettingsHelper(context, executor));
        clickAndWait(preference, executor);
        assertEquals(-1, Settings.Secure.getInt(context.getContentResolver(), "attentive_timeout", 0));
        // The second click turns the timeout back to -1, and the rebuilt switch reads off.
        assertFalse(onlySwitch(preference).getSwitchState());
    }
}
