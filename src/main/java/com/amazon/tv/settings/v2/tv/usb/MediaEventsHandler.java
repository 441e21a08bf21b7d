/*
 * Turns USB storage events (detected, format required, removed, mounted) into user notifications,
 * activity launches and counter metrics. A single process-wide instance keeps state between
 * events. It records the last ExternalStorage seen, whether the last removal was unsafe, and
 * whether the drive was reported as limited access. The type extra of each intent picks the
 * branch. Removal types 0, 1 and 2 each record a metric. Mount types 1, 2 and 3 select the HDD,
 * normal or hybrid handling. While mFormattingInProgress is true, detection, removal and
 * normal-mount notifications are all held back.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddSetupNowOrLaterActivity;
import com.amazon.tv.settings.v2.tv.device.usbhdd.UsbTypeChooserActivity;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;

import java.util.Collections;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Handles Media events
 */
public final class MediaEventsHandler {
    public static  final String TAG = Utils.getSafeTag("MediaEventsHandler");
    public final UsbNotification mUsbNotification;
    public final StorageVolumeSettings mStorageVolumeSettings;
    public final ExternalStorageHelper mStorageHelper;
    /**
     * When true, handleMediaDetected, handleMediaRemovedEvent and the notification part of normal
     * mounts do nothing.
     */
    public boolean mFormattingInProgress = false;
    /**
     * Set on an unsafe removal (type 1). It is cleared on detection and on a normal mount. While
     * set, the ordinary storage-removed notification is skipped, so the user does not get two
     * removal notices.
     */
    @Getter
    @Setter
    @Accessors(prefix = "m")
    public boolean mBadMediaRemoval = false;
    /**
     * Set when a format-required event carries type 2. It is cleared on a normal mount.
     */
    @Getter
    @Setter
    @Accessors(prefix = "m")
    public boolean mLimitedAccessDrive = false;
    /**
     * The storage from the latest format-required, normal-mount or hybrid-mount event. It may be
     * null when the intent carried none.
     */
    public ExternalStorage mExternalStorage;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile MediaEventsHandler sInstance = null;

    /** Get a singleton instance */
    public static MediaEventsHandler getInstance() {
        // The first check avoids locking once the instance exists. The second, inside the lock,
        // stops two racing threads from each building one.
        if (sInstance == null) {
            synchronized (MediaEventsHandler.class) {
                if (sInstance == null) {
                    // The application context is used, so the long-lived singleton does not hold
                    // on to a short-lived component.
                    final Context sAppContext =
                            SettingsApplication.sInstance.getApplicationContext();
                    sInstance = new MediaEventsHandler(sAppContext);
                }
            }
        }

        return sInstance;
    }

    public MediaEventsHandler(final Context context) {
        this.mUsbNotification = new UsbNotification();
        this.mStorageVolumeSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createVolumeSettings(context);
        this.mStorageHelper = ExternalStorageHelper.getInstance(context);
    }

    /**
     * The notification appears only while the screen is on. The bad-removal flag is still cleared
     * with the screen off, as long as no format is running.
     */
    void handleMediaDetected(final Context context) {
        Log.i(TAG, "handle MediaDetectedEvent");
        // If format is in progress, then don't show the notification
        if (!mFormattingInProgress) {
            if (com.amazon.tv.settings.v2.Utils.isScreenOn(context)) {
            UsbNotification.UsbNotificationType type = UsbNotification.UsbNotificationType.USB_DEVICE_DETECTED;
            mUsbNotification.showNotification(context, mStorageHelper, type);
            }
            setBadMediaRemoval(false);
        }
    }

    void handleMediaFormatRequiredEvent(final Context context, final Intent intent,
            final ExternalStorage storage) {
        // The default is -1 when the extra is missing, which matches neither 2 nor any other value
        // tested below.
        int usbType = intent.getIntExtra("type", -1);
        Log.i(TAG, "No File System on Media");
        mExternalStorage = storage;
        // If the screen is currently on and device is registered, we will display the format dialog.
        if (mExternalStorage != null && "ntfs".equals(mExternalStorage.getFileSystem())) {
            Log.i(TAG, "Not showing dialog to format drive because it is NTFS filesystem");
        } else {
            // The format activity is started from a non-activity context, hence
            // FLAG_ACTIVITY_NEW_TASK. It is only started when the screen is on and the device is
            // registered.
            if (com.amazon.tv.settings.v2.Utils.isScreenOn(context)
                    && Utils.isDeviceRegistered(context)) {
                final Intent formatActivity =
                        new Intent(context, FormatDriveActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(formatActivity);
            }
            // The limited-access mark does not depend on the screen or registration checks. An
            // NTFS drive never gets it.
            if (2 == usbType)
                setLimitedAccessDrive(true);
        }
    }

    void handleMediaRemovedEvent(final Context context , final Intent intent) {
        // Type 1 records an unexpected removal and shows a warning. Type 2 records a safe removal
        // with no notification. Type 0 records an eject. Any other value, including the -1
        // default, does nothing.
        final int usbRemoveType = intent.getIntExtra("type", -1);
        Log.i(TAG, "handle MediaRemovedEvent - remove type : " + usbRemoveType);
        if (!mFormattingInProgress) {
            final ExternalStorageHelper mStorageHelper = this.mStorageHelper;
            final UsbNotification mUsbNotification = this.mUsbNotification;
            switch (usbRemoveType) {
                case 1:
                    mUsbNotification.showNotification(context,
                            mStorageHelper, UsbNotification.UsbNotificationType.UNSAFE_MEDIA_REMOVAL);
                    setBadMediaRemoval(true);
                    MinervaMetricHelper.recordCounterMetrics(context, "yvrymjv6", "2ip7/2/02330400", "mediaEventCounter",
                            Collections.singletonList(Pair.create("mediaEventKey", "UnexpectedUsbRemoval")));
                    break;
                case 2:
                    MinervaMetricHelper.recordCounterMetrics(context, "yvrymjv6", "2ip7/2/02330400", "mediaEventCounter",
                            Collections.singletonList(Pair.create("mediaEventKey", "SafeUsbRemoval")));
                    break;
                case 0:
                    // If a bad media removal has occurred, don't show the notification,
                    // as we already showed the information notification.
                    if (!isBadMediaRemoval()) {
                        mUsbNotification.showNotification(context,
                                mStorageHelper,
                                UsbNotification.UsbNotificationType.USB_STORAGE_REMOVED);
                    }
                    MinervaMetricHelper.recordCounterMetrics(context, "yvrymjv6", "2ip7/2/02330400", "mediaEventCounter",
                            Collections.singletonList(Pair.create("mediaEventKey", "MediaEjected")));
                    break;
            }
        }
    }

    void handleMediaMounted(final Context context, final Intent intent,
            final ExternalStorage storage) {
        // Mount types map as 2 normal, 1 HDD and 3 hybrid. Any other value, including the -1
        // default, is ignored. Note that type 2 here is unrelated to the limited-access meaning of
        // type 2 in format-required events.
        int type = intent.getIntExtra("type", -1);
        if (2 == type) {
            Log.d(TAG, "handle media mount for normal media case");
            handleMediaMountedForNormal(context, storage);
        }
        else if (1 == type) {
            Log.d(TAG, "handle media mount for hdd case");
            handleMediaMountedForHdd(context);
        }
        else if (3 == type) {
            Log.d(TAG, "handle media mount for hybrid case");
            handleMediaMountedForHybrid(context, storage);
        }
    }

    /**
     * Handles a mount event for an HDD drive.
     */
    public static void handleMediaMountedForHdd(final Context context) {
        // This path has no screen or formatting check. It always records the metric and opens the
        // set-up-now-or-later screen.
        Log.i(TAG, "Media mount event for HDD");
        MinervaMetricHelper.recordCounterMetrics(context, "yvrymjv6", "2ip7/2/02330400", "mediaEventCounter",
                Collections.singletonList(Pair.create("mediaEventKey", "MediaMountedHdd")));
        final Intent usbSetupNowOrLaterActivity =
                new Intent(context, UsbHddSetupNowOrLaterActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(usbSetupNowOrLaterActivity);
    }

    /**
     * Handles a mount event for normal media.
     */
    private void handleMediaMountedForNormal(Context context, ExternalStorage storage) {
        Log.i(TAG, "Media mount event for Normal Media");
        // Both flags are cleared and the storage recorded before the formatting check, so a mount
        // resets state even while a format is running.
        setBadMediaRemoval(false);
        setLimitedAccessDrive(false);
        mExternalStorage = storage;
        if (mExternalStorage != null) {
            Log.i(TAG, "File System of drive is " + mExternalStorage.getFileSystem());
        }
        if (!mFormattingInProgress) {
            UsbNotification.UsbNotificationType type;
            type = UsbNotification.UsbNotificationType.USB_STORAGE_MOUNTED;
            mUsbNotification.showNotification(context, mStorageHelper, type);
            final boolean isRegistered = Utils.isDeviceRegistered(context);
            MinervaMetricHelper.recordCounterMetrics(context, "yvrymjv6", "2ip7/2/02330400", "mediaEventCounter",
                    Collections.singletonList(Pair.create("mediaEventKey", "MediaMounted")));
            // Check that device is registered and one time the first mount happens show the external
            // dialog to explain about external storage usage
            if (isRegistered && DeviceInfo.getInstance().supportUsb3Storage() ) {
                final SharedPreferences mSharedPreferences = context.getSharedPreferences(
                        "pref_usb_mounted_first_time", Context.MODE_PRIVATE);
                boolean isFirstTimeMounted = mSharedPreferences.getBoolean(
                        "pref_usb_mounted_first_time", true);

                // The preference is written false before the activity is launched. Later mounts
                // read false and skip the dialog, even if this one is never seen. apply() saves in
                // the background.
                if (isFirstTimeMounted) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("pref_usb_mounted_first_time", false);
                    editor.apply();
                }
                if (isFirstTimeMounted) {
                    final Intent firstUsbMountActivity =
                            new Intent(context, FirstUsbMountActivity.class).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(firstUsbMountActivity);
                }
            }
        }
    }

    private void handleMediaMountedForHybrid(Context context, ExternalStorage storage) {
        Log.i(TAG, "Media mount event for Hybrid");
        // The storage is recorded even when the screen is off and the chooser is not shown.
        mExternalStorage = storage;
        if (!com.amazon.tv.settings.v2.Utils.isScreenOn(context)) {
            Log.i(TAG, "Not showing USB type chooser dialog as screen is off.");
            return;
        }
        Intent usbTypeChooserActivity = new Intent(context, UsbTypeChooserActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(usbTypeChooserActivity);
    }
}
