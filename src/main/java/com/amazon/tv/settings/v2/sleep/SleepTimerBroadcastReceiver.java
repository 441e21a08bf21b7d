package com.amazon.tv.settings.v2.sleep;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Broadcast Receiver to orchestrate sleep timer
 */
public class SleepTimerBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("SleepTimerBroadcastReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action = " + action);
        // A new SleepTimer is built for each broadcast; it also starts a service bind that is
        // released at the end of this method, or for a sleep once the service has connected.
        final SleepTimer sleepTimer = new SleepTimer(context);

        if (SleepTimer.SLEEP_INTENT.getAction().equals(action)) {
            // Clears the alarm, the stored time and the warning before sleeping, so no stale timer
            // survives the sleep.
            sleepTimer.cancelSleep();
            // The core service connects only after onReceive returns, so the broadcast is kept
            // open until it has and the device sleeps then.
            final PendingResult pendingResult = goAsync();
            sleepTimer.mOnServiceConnected = () -> {
                Log.i(SleepTimer.TAG, "Putting the device to sleep");
                com.amazon.tv.settings.v2.Utils.sleep(sleepTimer.mContext, sleepTimer.mSettingsCoreService);
                sleepTimer.unbindCallbacks();
                pendingResult.finish();
            };
            return;
        } else if (SleepTimer.SLEEP_NOTIFICATION_INTENT.getAction().equals(action)) {
            final String notificationText = ProductNameFormatAdapter.format(
                    sleepTimer.mContext.getPackageManager(), sleepTimer.mContext.getResources(),
                    R.string.sleep_timer_warning_text, ProductNameFormatAdapter.Type.FULL);

            // Text for the menu button shown with the warning.
            final Bundle extras = new Bundle();
            extras.putString("menu_button_text",
                    sleepTimer.mContext.getString(R.string.sleep_timer_warning_menu_button_text));
            // Tapping the warning sends a broadcast to quick settings that opens the sleep timer
            // entry.
            final PendingIntent qsPendingIntent = PendingIntent.getBroadcast(
                    sleepTimer.mContext,
                    0,
                    new Intent("com.amazon.tv.quicksettings.ui.action.SETTING_ID_QS")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setPackage("com.amazon.tv.quicksettings.ui")
                            .putExtra("SETTING_ID", "qs_sleep_timer"),
                    PendingIntent.FLAG_IMMUTABLE);
            final NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(sleepTimer.mContext,
                            "com.amazon.tv.settings.notifications.sleeptimer")
                            .setContentTitle(sleepTimer.mContext.getString(R.string.sleep_timer))
                            .setContentText(notificationText)
                            .setSmallIcon(R.drawable.ic_toast_sleep_timer)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory("firetv_notification")
                            .setContentIntent(qsPendingIntent)
                            // dismissed when the user clicks it
                            .setAutoCancel(true)
                            .setExtras(extras);
            final Notification notification = notificationBuilder.build();
            // Fixed id 1001 replaces any earlier warning and lets cancelSleep remove it.
            sleepTimer.mNotificationManager.notify(1001,
                    notification);
        } else {
            Log.w(TAG, "Unrecognized action received: " + action);
        }

        // Unbinds the connection the SleepTimer constructor opened, for every other action, so the
        // binding does not outlive this broadcast.
        final ServiceConnection connection = sleepTimer.mServiceConnection;
        if (connection != null) {
            sleepTimer.mContext.unbindService(connection);
            sleepTimer.mServiceConnection = null;
        }
    }
}
