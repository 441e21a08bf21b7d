package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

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
        IHomeTheaterModeChangeListener listener;

        @Override public IInterface queryLocalInterface(String descriptor) { return this; }
        @Override public IBinder asBinder() { return this; }
        @Override public boolean getDeviceControlAvlsMode() { return avls; }
        @Override public boolean getGamingMode() { return gaming; }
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
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                ComponentName.unflattenFromString("com.amazon.whad/.WhadService"), whad);
        HomeTheaterActivity activity = Robolectric.buildActivity(HomeTheaterActivity.class,
                new Intent("com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Layout.SelectionGroup group = new Layout.SelectionGroup.Builder()
                .add("On", null, GamingModeLayoutGetter.GAMING_MODE_ON, null, "on")
                .add("Off", null, GamingModeLayoutGetter.GAMING_MODE_OFF, null, "off").build();

        activity.onSelectionItemClicked(group, GamingModeLayoutGetter.GAMING_MODE_ON);
        assertTrue(whad.gaming);
        assertTrue(whad.listener != null);
        activity.onSelectionItemClicked(group, GamingModeLayoutGetter.GAMING_MODE_OFF);
        assertFalse(whad.gaming);
    }
}
