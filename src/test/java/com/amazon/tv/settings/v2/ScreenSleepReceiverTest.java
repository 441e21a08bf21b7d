package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.sleep.SleepTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that a screen-off broadcast reaching ScreenSleepReceiver cancels the PendingIntent that a
 * set sleep timer left registered.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSleepReceiverTest {
    @Test
    public void screenOffCancelsThePendingSleepTimer() {
        Context context = RuntimeEnvironment.getApplication();
        new SleepTimer(context).setSleep(1);
        // FLAG_NO_CREATE returns an existing matching PendingIntent, or null, without making one,
        // so this only checks that the timer is set.
        assertNotNull(PendingIntent.getBroadcast(context, 0, SleepTimer.SLEEP_INTENT,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));

        new ScreenSleepReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));

        assertNull(PendingIntent.getBroadcast(context, 0, SleepTimer.SLEEP_INTENT,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }
}
