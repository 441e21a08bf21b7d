/*
 * Checks that a USER_UNLOCKED broadcast reaching the already created test application does not
 * register its receivers a second time. It counts the registered receivers whose filter has the
 * LOCALE_CHANGE_REQUEST action; a second initialization would make the count two.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsApplicationTest {
    @Test
    public void anUnlockAfterAnUnlockedStartDoesNotInitializeAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        // The broadcast is delivered on the main looper; idling runs any receivers before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        int localeReceivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            localeReceivers += w.intentFilter.hasAction("com.amazon.tv.settings.LOCALE_CHANGE_REQUEST") ? 1 : 0;
        }
        assertEquals(1, localeReceivers);
    }
}
