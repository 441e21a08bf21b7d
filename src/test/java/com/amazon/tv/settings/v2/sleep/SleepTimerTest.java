/*
 * Drives SleepTimer against Robolectric's alarm manager, broadcast record and bound-service
 * shadows. Setting a delay in minutes arms two alarms and saves the sleep time in shared
 * preferences, from which a new SleepTimer reads it back; cancelling clears both alarms and resets
 * the time to -1. A delay of zero sends the sleep broadcast at once, and receiving that broadcast
 * binds the core service and calls putDeviceToSleep.
 */
package com.amazon.tv.settings.v2.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The sleep timer job: the quick-settings option arms the sleep and warning alarms. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private final Context mContext = ApplicationProvider.getApplicationContext();

    @Test
    public void setSleepArmsSleepAndWarningAlarms() {
        // Makes the shadow report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SleepTimer timer = new SleepTimer(mContext);
        // Read before setSleep so the lower bound holds: 30 minutes is 30 * 60000 = 1,800,000 ms
        // after this instant.
        long before = System.currentTimeMillis();
        timer.setSleep(30);

        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Two alarms: the sleep itself and the warning before it.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(timer.mSleepTime >= before + 30 * 60000L);
        assertEquals(timer.mSleepTime, timer.mSharedPreferences.getLong("sleepTime", -1));
        // A new timer object picks the armed time up again.
        assertEquals(timer.mSleepTime, new SleepTimer(mContext).mSleepTime);

        timer.cancelSleep();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // -1 means no sleep is armed, the same default used when reading the preference.
        assertEquals(-1, timer.mSleepTime);
    }

    @Test
    public void sleepNowBroadcastsAtOnceAndLabelsOnlyOfferedDelays() {
        SleepTimer timer = new SleepTimer(mContext);
        // Zero minutes sends the sleep broadcast directly instead of arming alarms.
        timer.setSleep(0);
        assertEquals(SleepTimer.SLEEP_INTENT.getAction(),
                shadowOf((android.app.Application) mContext).getBroadcastIntents().get(0).getAction());
        // Labels exist only for delays the option offers: 30 gives '30 minutes', and 7 is not
        // offered and gives null.
        assertEquals("30 minutes", timer.getDisplayName(30));
        assertNull(timer.getDisplayName(7));
    }

    @Test
    public void sleepBroadcastPutsTheDeviceToSleepThroughTheCoreService() {
        // A one-element array lets the anonymous binder count calls from inside.
        final int[] sleeps = {0};
        Intent core = Utils.createCoreServiceIntent();
        // Any bind to the core service intent gets this binder, whose putDeviceToSleep only
        // counts.
        shadowOf((android.app.Application) mContext).setComponentNameAndServiceForBindServiceForIntent(
                core, core.getComponent(), new SettingsCoreBinder(mContext) {
                    @Override
                    public void putDeviceToSleep() {
                        sleeps[0]++;
                    }
                });
        mContext.sendBroadcast(new Intent(SleepTimer.SLEEP_INTENT));
        // Idling delivers both the broadcast and the service connection on the main looper; a
        // count of exactly 1 shows the device was put to sleep once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sleeps[0]);
    }
}
