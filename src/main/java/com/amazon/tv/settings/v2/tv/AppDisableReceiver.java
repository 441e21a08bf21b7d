/*
 * Each broadcast queues one AppDisableService job. It then re-arms a daily repeating alarm that
 * sends this same receiver again, so the work recurs about once a day.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;

public class AppDisableReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppDisableService.enqueueWork(context, new Intent(context, AppDisableService.class));

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent receiverIntent = new Intent(context.getApplicationContext(), AppDisableReceiver.class);
        // The request code and intent are the same every time, so re-arming replaces the existing
        // alarm instead of adding another one.
        final PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), 0, receiverIntent, 0);
        // The first trigger is tomorrow at hour 3 local time, keeping the current minutes and
        // seconds. For example, a broadcast at 14:25 on day 5 schedules 03:25 on day 6. RTC does
        // not wake the device, and the inexact repeat lets the system shift deliveries.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.add(Calendar.DATE, 1);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS, pendingIntent);
    }
}
