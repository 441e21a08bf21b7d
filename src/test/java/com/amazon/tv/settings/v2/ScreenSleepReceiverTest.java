package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.sleep.SleepTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenSleepReceiverTest {
    @Test
    public void screenOffCancelsThePendingSleepTimer() {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent sleep = PendingIntent.getBroadcast(context, 0, SleepTimer.SLEEP_INTENT, 0);
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, sleep);
        context.getSharedPreferences("sleepTimerStore", Context.MODE_PRIVATE).edit()
                .putLong("sleepTime", System.currentTimeMillis() + 60000).commit();

        new ScreenSleepReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));

        assertNull(PendingIntent.getBroadcast(context, 0, SleepTimer.SLEEP_INTENT, PendingIntent.FLAG_NO_CREATE));
    }
}
