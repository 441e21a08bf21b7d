/*
 * Runs the audio pairing overlay as a foreground OverlayService whose first page is a
 * DeviceListPage. onCreate posts a notification whose tap sends AP_BUTTON_CLICK_ACTION back to
 * this service. It also requests audio focus through the AudioFocusManager and sets
 * SettingsApplication.mIsBtSettingsActive; onDestroy abandons the focus and clears the flag.
 * onStartCommand treats that action as a close toggle while the overlay is visible and otherwise
 * defers to OverlayService.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;
import com.amazon.tv.settings.v2.util.AudioFocusManager;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

public class AudioPairingOverlay extends OverlayService {

    public static final String TAG = Utils.getSafeTag("AudioPairingOverlay");

    /**
     * This is created only in getLandingPage. onCreate and onDestroy dereference it, so
     * getLandingPage must have run before either reaches the audio focus code.
     */
    public AudioFocusManager mAudioFocusManager;

    @Override
    public final DeviceListPage getLandingPage() {
        Log.d(TAG, "fetching landing page");
        mAudioFocusManager = new AudioFocusManager(getApplicationContext());
        return new DeviceListPage();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O. On older versions NotificationCompat
        // ignores the channel id passed to the builder below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService
              (NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                // Without a manager no channel is created, but the notification is still built and
                // posted below.
                Log.wtf(TAG, "Notification manager is null");
            } else {
                NotificationChannel notificationChannel = new NotificationChannel(
                  "com.amazon.tv.settings.notifications.AudioPairingOverlay",
                  getString(R.string.ap_notification_content), NotificationManager
                  .IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for this action.
        // Tapping the notification delivers the action to onStartCommand in this class.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent("com.amazon" +
          ".tv.settings.v2.bt_overlay.action.AP_BUTTON_CLICK_ACTION").setClass(this, AudioPairingOverlay.class), PendingIntent
          .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
          "com.amazon.tv.settings.notifications.AudioPairingOverlay");
        notificationBuilder.setContentTitle(getString(R.string.ap_notification_content));
        notificationBuilder.setSmallIcon(R.drawable.icon_notifications);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        Log.i(TAG, "starting service in foreground");
        // Promotes the service to the foreground with the notification built above.
        startForeground(1001, notification);

        // Counts one overlay open each time the service is created.
        MinervaMetricHelper.recordCounterMetrics(this, "bbz8aora", "wvbc/2/03330400",
          "apOverlayCounter", Collections.singletonList(Pair.create("apOverlayKey",
          "ap_overlay_open")));
        // On O and later, the request object is stored in the manager so onDestroy can abandon
        // that exact request with AUDIOFOCUS_GAIN. Older versions request transient focus on the
        // music stream with no listener and later abandon it with a null listener.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioFocusManager.mAudioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build();
            ((AudioManager) mAudioFocusManager.mContext.getSystemService(AUDIO_SERVICE))
                    .requestAudioFocus(mAudioFocusManager.mAudioFocusRequest);
        } else {
            ((AudioManager) mAudioFocusManager.mContext.getSystemService(AUDIO_SERVICE))
                    .requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        // While this flag is set, FindMyOOBETriggerReceiver ignores bond events for as long as the
        // overlay service lives.
        SettingsApplication.mIsBtSettingsActive = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Overlay screen exit started.");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The null check and reset make a second abandon attempt a no-op.
            if (mAudioFocusManager.mAudioFocusRequest != null) {
                ((AudioManager) mAudioFocusManager.mContext.getSystemService(AUDIO_SERVICE))
                        .abandonAudioFocusRequest(mAudioFocusManager.mAudioFocusRequest);
                mAudioFocusManager.mAudioFocusRequest = null;
            }
        } else {
            ((AudioManager) mAudioFocusManager.mContext.getSystemService(AUDIO_SERVICE))
                    .abandonAudioFocus(null);
        }
        // Lets FindMyOOBETriggerReceiver act on bond events again.
        SettingsApplication.mIsBtSettingsActive = false;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A missing action is logged as "<null>", and it fails the comparison below because the
        // literal is on the left.
        final String action = intent.getAction();
        String actionString = action != null ? action : "<null>";
        Log.i(TAG, "audio button intent check - intent action : " + actionString);

        boolean isTargetAction = "com.amazon.tv.settings.v2.bt_overlay.action.AP_BUTTON_CLICK_ACTION"
                .equals(action);

        // Only the notification action on an already visible overlay closes it. Any other case,
        // including this action while the overlay is hidden, goes through OverlayService's normal
        // start handling.
        if (mOverlayVisible && isTargetAction) {
            Log.i(TAG, "private listening button clicked when overlay is already visible"
                    + " -- closing overlay");
            destroyOverlay();
            return START_NOT_STICKY;
        }

        super.onStartCommand(intent, flags, startId);
        // The service is not recreated after being killed, whichever branch returns.
        return START_NOT_STICKY;
    }
}
