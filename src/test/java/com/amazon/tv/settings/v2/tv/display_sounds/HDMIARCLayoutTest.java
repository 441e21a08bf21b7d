/*
 * Checks that the first switch of HDMIARCLayout reads hdmi_system_audio_control_enabled from
 * Settings.Global, and that each changeSetting call flips the stored value.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settingslib.Layout;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HDMIARCLayoutTest {

    /** Clicking the ARC switch writes the opposite of what it shows and the row reads it back. */
    @Test
    public void arcSwitchTogglesGlobalSetting() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), "hdmi_system_audio_control_enabled", 1);
        // A direct executor makes the helper's writes run on the calling thread, so the asserts
        // right after changeSetting see them without waiting.
        HDMIARCLayout layout = new HDMIARCLayout(context,
                new GlobalSettingsHelper(context.getContentResolver(), MoreExecutors.newDirectExecutorService()),
                null);
        // The ARC switch is the first child of the layout the getter builds.
        Layout.Switch arcSwitch = (Layout.Switch) layout.mLayoutGetter.get().mChildren.get(0);
        assertTrue(arcSwitch.getSwitchState());

        layout.changeSetting(arcSwitch);

        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), "hdmi_system_audio_control_enabled", -1));
        // Passing the same switch object a second time writes 1 again, so each call flips the
        // stored value.
        layout.changeSetting(arcSwitch);
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), "hdmi_system_audio_control_enabled", -1));
    }
}
