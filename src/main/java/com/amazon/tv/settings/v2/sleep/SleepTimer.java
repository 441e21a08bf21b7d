package com.amazon.tv.settings.v2.sleep;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Tracks the sleep time and cancels the scheduled sleep.
 */
public final class SleepTimer {
    public static final String TAG = Utils.getSafeTag("SleepTimer");
    public static final Intent SLEEP_INTENT =
            new Intent("com.amazon.tv.settings.action.SLEEP")
                    .setPackage("com.amazon.tv.settings.v2");
    public static final Intent SLEEP_NOTIFICATION_INTENT =
            new Intent("com.amazon.tv.settings.action.SLEEP_NOTIFICATION")
                    .setPackage("com.amazon.tv.settings.v2");

    public final AlarmManager mAlarmManager;
    public final NotificationManager mNotificationManager;
    public final Context mContext;
    public ISettingsCoreService mSettingsCoreService;
    public ServiceConnection mServiceConnection;
    /** Run once the settings core service has connected, or null. */
    public Runnable mOnServiceConnected;
    /**
     * Scheduled sleep time, or -1 when no sleep alarm is pending.
     */
    public long mSleepTime;
    public final SharedPreferences mSharedPreferences;


    public SleepTimer(Context context) {
        // Uses the application context so this object does not hold on to a short-lived caller
        // such as a receiver.
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences("sleepTimerStore", Context.MODE_PRIVATE);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.amazon.tv.settings.notifications.sleeptimer", "Sleep Timer",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Notifications for sleep timer warnings");
            // Notifications posted to this channel id by SleepTimerBroadcastReceiver need the
            // channel to exist on API 26+.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mServiceConnection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "Connected to SettingsCoreService");
                mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
                if (mOnServiceConnected != null) {
                    mOnServiceConnected.run();
                }
            }

            @Override public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "Disconnected from SettingsCoreService");
                mSettingsCoreService = null;
            }
        };
        // Binding completes asynchronously, so mSettingsCoreService stays null until
        // onServiceConnected runs.
        mContext.bindService(
                Utils.createCoreServiceIntent(),
                mServiceConnection,
                Context.BIND_AUTO_CREATE);

        // if we have a pending sleep intent for this alarm, recapture the set time
        // flag is FLAG_NO_CREATE: if existing PendingIntent matches, it will be returned or "null" otherwise
        if (PendingIntent.getBroadcast(mContext, 0, SLEEP_INTENT, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            // The stored time is trusted only while the alarm's PendingIntent still exists; if the
            // key is missing, this falls back to -1.
            mSleepTime = mSharedPreferences.getLong("sleepTime", -1);
        } else {
            mSleepTime = -1;
        }
    }

    /**
     * Cancels sleep
     */
    public void cancelSleep() {
        Log.i(TAG, "Cancelling Sleep Timer");

        // turn off the sleep intent that is controlled by the AlarmManager
        PendingIntent pendingIntent;
        // FLAG_NO_CREATE looks up an existing alarm without creating one; request code 0 and the
        // intent must match the ones used to schedule it.
        pendingIntent = PendingIntent.getBroadcast(mContext, 0 , SLEEP_INTENT, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE lookups
            // return null, so the constructor sees no pending sleep.
            pendingIntent.cancel();

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove("sleepTime");
            editor.apply();
        }
        // Reset even when no alarm was found, so the in-memory state always ends as "no sleep".
        mSleepTime = -1;

        // hide the sleep warning notification if we're canceling the sleep
        pendingIntent = PendingIntent.getBroadcast(mContext, 0 , SLEEP_NOTIFICATION_INTENT, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            Log.i(TAG, "Cancelling sleep notification intent");
            mAlarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // Id 1001 must match the id the receiver posts the warning under.
        mNotificationManager.cancel(1001);
    }

    /** Label of a sleep delay in minutes (0 is "now"), or null for a delay no option offers. */
    public String getDisplayName(int minutes) {
        final int[][] labels = {{0, R.string.sleep_now}, {5, R.string.sleep_5}, {10, R.string.sleep_10},
                {15, R.string.sleep_15}, {30, R.string.sleep_30}, {60, R.string.sleep_60},
                {90, R.string.sleep_90}, {120, R.string.sleep_120}, {150, R.string.sleep_150},
                {180, R.string.sleep_180}, {240, R.string.sleep_240}};
        for (int[] label : labels) {
            if (label[0] == minutes) {
                return mContext.getString(label[1]);
            }
        }
        return null;
    }

    /**
     * Arms the sleep alarm {@code minutes} from now (0 sleeps at once) and the warning one minute
     * before it; a timer already set is replaced.
     */
    public void setSleep(int minutes) {
        cancelSleep();
        if (minutes <= 0) {
            Log.i(TAG, "Sleeping now");
            mContext.sendBroadcast(SLEEP_INTENT);
            return;
        }
        Log.i(TAG, "Setting Sleep Timer for " + minutes + " minutes");
        mSleepTime = System.currentTimeMillis() + minutes * 60000L;
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mSleepTime,
                PendingIntent.getBroadcast(mContext, 0, SLEEP_INTENT,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (minutes > 1) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mSleepTime - 60000L,
                    PendingIntent.getBroadcast(mContext, 0, SLEEP_NOTIFICATION_INTENT,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        mSharedPreferences.edit().putLong("sleepTime", mSleepTime).apply();
    }

    /** Unbinds from the settings core service; the timer's alarms stay armed. */
    public void unbindCallbacks() {
        try {
            mContext.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Settings core service was not bound", e);
        }
        mSettingsCoreService = null;
    }
}
