/*
 * Holds the system AlarmManager taken from a context; the no-argument constructor leaves it null.
 */
package com.amazon.identity.auth.device;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;

@SuppressLint({"MissingPermission"})
public final class AlarmScheduler {
    public final AlarmManager alarmManager;

    public AlarmScheduler() {
        this.alarmManager = null;
    }

    public AlarmScheduler(Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
