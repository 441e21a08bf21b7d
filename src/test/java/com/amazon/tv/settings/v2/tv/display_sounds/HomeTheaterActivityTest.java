/*
 * Drives HomeTheaterActivity against an in-memory fake of the whole-home-audio service.
 * Robolectric's bindService shadow hands the fake to the activity when it binds to the service
 * component. Selection clicks and D-pad presses on the screen change the fake's gaming and avls
 * fields, and the test reads those fields back. The AVLS tuning row instead starts another app's
 * activity, which the test reads from the activity's shadow.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.amazon.tv.settingslib.Layout;
import com.amazon.whad.api.IHomeTheaterModeChangeListener;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTheaterActivityTest {

    /** The whole-home-audio service as the test plays it: state in memory. */
    static final class FakeWhad extends IWholeHomeAudioServiceAPI.Stub {
        boolean gaming;
        boolean avls;
        /**
         * Holds the registered listener, so a test can check that the activity registered one.
         */
        IHomeTheaterModeChangeListener listener;

        @Override public IInterface queryLocalInterface(String descriptor) { return this; }
        @Override public IBinder asBinder() { return this; }
        @Override public boolean getDeviceControlAvlsMode() { return avls; }
        @Override public boolean getGamingMode() { return gaming; }
        /**
         * Home theater mode is always reported enabled.
         */
        @Override public boolean getHomeTheaterModeEnabled() { return true; }
        @Override public void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener l) { listener = l; }
        @Override public void setDeviceControlAvlsMode(boolean enable) { avls = enable; }
        @Override public void setGamingMode(boolean enabled) { gaming = enabled; }
        @Override public void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener l) { listener = null; }
    }

    /** Choosing gaming mode on the home theatre screen sets it on the bound service, and off again. */
    @Test
    public void gamingModeSelectionReachesService() {
        FakeWhad whad = new FakeWhad();
        // Any bindService to this component receives the fake as its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                ComponentName.unflattenFromString("com.amazon.whad/.WhadService"), whad);
        HomeTheaterActivity activity = Robolectric.buildActivity(HomeTheaterActivity.class,
                new Intent("com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS")).setup().get();
        // Idling delivers the service connection and builds the screen before any input.
        shadowOf(Looper.getMainLooper()).idle();
        // A group with the two gaming mode ids, built by hand so onSelectionItemClicked can be
        // called directly, without keys.
        Layout.SelectionGroup group = new Layout.SelectionGroup.Builder()
                .add("On", null, GamingModeLayoutGetter.GAMING_MODE_ON, null, "on")
                .add("Off", null, GamingModeLayoutGetter.GAMING_MODE_OFF, null, "off").build();

        // The ON id leads to setGamingMode(true) on the fake.
        activity.onSelectionItemClicked(group, GamingModeLayoutGetter.GAMING_MODE_ON);
        assertTrue(whad.gaming);
        // By this point the activity has registered a mode-change listener with the service.
        assertTrue(whad.listener != null);
        activity.onSelectionItemClicked(group, GamingModeLayoutGetter.GAMING_MODE_OFF);
        assertFalse(whad.gaming);
    }

    /** Volume control > To AVLS by the remote sets device control on the service; AVLS tuning opens its app. */
    @Test
    public void volumeControlAndAvlsTuningByRemote() {
        FakeWhad whad = new FakeWhad();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                ComponentName.unflattenFromString("com.amazon.whad/.WhadService"), whad);
        HomeTheaterActivity activity = Robolectric.buildActivity(HomeTheaterActivity.class,
                new Intent("com.amazon.device.settings.action.HOME_THEATER_TUPLE")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // gaming mode, volume control, AVLS tuning; volume control offers To AVLS, To TV
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        // DOWN reaches volume control, CENTER opens it, and CENTER picks its first choice, To
        // AVLS. That sets device control on the fake.
        assertTrue(whad.avls);

        // Back on the list at volume control, one DOWN reaches AVLS tuning.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.avls.experience/.SyncActivity", started.getComponent().flattenToShortString());
    }

    /**
     * Sends a down and an up event for each key code, and idles the main looper after each one, so
     * the work a key starts finishes before the next key.
     */
    private static void press(HomeTheaterActivity activity, int... keyCodes) {
        for (int keyCode : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
