/*
 * Turns USB storage events into notifications for the user. showNotification stores the context
 * and storage helper in fields that later calls read. A newly detected device is built at once;
 * any other type goes to DriveNotificationTask, which refreshes drive info off the main thread
 * when a drive is mounted, then calls buildNotification from onPostExecute. buildNotification
 * produces one of two outputs: a clickable system notification offering the drive for app storage,
 * or a toast model published through Utils.publishNotification. Icons pass through
 * getExternalStorageIconResourceId so devices with SD card support get their own artwork.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.UserLocationManager;

public final class UsbNotification {
    /**
     * Set on every showNotification call and read by buildNotification and the background task, so
     * showNotification must run before either; a later call replaces these values for any task
     * that has not yet run.
     */
    public Context mContext;
    public ExternalStorageHelper mStorageHelper;

    /**
     * Each type carries its title and text string resources; buildNotification reads them only for
     * types other than USB_STORAGE_MOUNTED, which picks its strings from the drive's state.
     */
    public enum UsbNotificationType {
        USB_DEVICE_DETECTED(R.string.drive_detected_title, R.string.drive_detected_text),
        USB_STORAGE_MOUNTED(R.string.drive_mounted_title, R.string.drive_mounted_text),
        UNSAFE_MEDIA_REMOVAL(R.string.drive_unsafe_removal_title, R.string.drive_unsafe_removal_text),
        USB_STORAGE_REMOVED(R.string.drive_removed_title, R.string.drive_removed_text),
        USB_FORMATTING_COMPLETE(R.string.drive_formatting_complete_title, R.string.drive_formatting_complete_text);

        public final int mTextId;
        public final int mTitleId;

        private UsbNotificationType(final int title, final int description) {
            this.mTitleId = title;
            this.mTextId = description;
        }
    }

    /**
     * Only the first vararg element is used, and at least one must be passed or doInBackground
     * fails on notifType[0].
     */
    public final class DriveNotificationTask extends AsyncTask<UsbNotificationType, Void, UsbNotificationType> {
        DriveNotificationTask() {
        }

        @Override
        public final UsbNotificationType doInBackground(final UsbNotificationType... notifType) {
            // Only a mounted drive needs fresh drive info, because buildNotification then reads
            // the helper's volume settings and free size; doing the refresh here keeps it off the
            // main thread.
            if (UsbNotificationType.USB_STORAGE_MOUNTED.equals(notifType[0])) {
                UsbNotification.this.mStorageHelper.refreshDriveInfo();
            }
            return notifType[0];
        }

        @Override
        public final void onPostExecute(final UsbNotificationType notifType) {
            // Runs on the main thread after doInBackground finishes, so the notification is built
            // only once any refresh is complete.
            UsbNotification.this.buildNotification(notifType);
        }
    }

    public final void showNotification(final Context context, final ExternalStorageHelper storageHelper, final UsbNotificationType notifType) {
        this.mContext = context;
        this.mStorageHelper = storageHelper;
        // A detected device needs no drive data, so it skips the task and builds synchronously on
        // the caller's thread.
        if (UsbNotificationType.USB_DEVICE_DETECTED.equals(notifType)) {
            buildNotification(notifType);
        } else {
            new DriveNotificationTask().execute(new UsbNotificationType[]{notifType});
        }
    }

    /**
     * When the device reports SD card support, the three USB icons map to their SD card
     * counterparts and any other id maps to 0; otherwise the id is returned unchanged. For
     * example, ic_usb_error becomes ic_toast_sd_card_error on an SD card device and stays
     * ic_usb_error elsewhere.
     */
    public static int getExternalStorageIconResourceId(int resId) {
        if (DeviceInfo.getInstance().supportsSdCardStorage()) {
            switch (resId) {
                case R.drawable.ic_usb_connected:
                    return R.drawable.ic_toast_sd_card_connected;
                case R.drawable.ic_usb_disconnected:
                    return R.drawable.ic_toast_sd_card_disconnected;
                case R.drawable.ic_usb_error:
                    return R.drawable.ic_toast_sd_card_error;
                default:
                    return 0;
            }
        }
        return resId;
    }

    public final void buildNotification(final UsbNotificationType notifType) {
        // The event is logged and dropped, not retried, while UserLocationManager has no instance.
        if (UserLocationManager.sInstance == null) {
            Log.w("UsbNotification", "UserLocationManager not initialized yet, skipping USB notification");
        } else {
            int icon;
            String title = null;
            String description = null;
            if (UsbNotificationType.USB_STORAGE_MOUNTED.equals(notifType)) {
                // With adaptable storage, the clickable notification is offered only when the
                // removable volume is not already enabled for app storage and is not NTFS; in
                // every other case the mounted-as-device strings are used.
                if (DeviceInfo.getInstance().hasAdaptableStorageSupport()) {
                    StorageVolumeSettings storageVolumeSettings = this.mStorageHelper.mStorageVolumeSettings;
                    if (!storageVolumeSettings.isExternalAppStorageEnabled(storageVolumeSettings.getRemovableStorageVolume())) {
                        ExternalStorage removableVolume = this.mStorageHelper.mStorageVolumeSettings.getRemovableStorageVolume();
                        // A null volume counts as non-NTFS, so it still reaches the clickable
                        // path.
                        boolean isNtfsDrive = removableVolume != null && "ntfs".equals(removableVolume.getFileSystem());
                        if (!isNtfsDrive) {
                            // Drive can be adopted as external app storage: offer it via a clickable notification
                            final int REQUEST_CODE = 10;
                            final int NOTIFICATION_ID = 1;
                            String CHANNEL_ID = "USB_NOTIFICATIONS_CHANNEL_ID";
                            final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext(), CHANNEL_ID);
                            final String ACTION = "com.amazon.tv.settings.action.EXTERNAL_USB_MOUNTED";
                            final Intent myIntent = new Intent(ACTION);
                            final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                            // The fixed request code with FLAG_UPDATE_CURRENT makes repeated
                            // mounts reuse and update one PendingIntent, and tapping sends the
                            // EXTERNAL_USB_MOUNTED broadcast.
                            final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, myIntent, PENDING_INTENT_FLAGS);
                            builder.setContentTitle(ResourceMgr.getInstance(this.mContext).getString(R.string.drive_mounted_as_external_title, new Object[0]));
                            String content = ResourceMgr.getInstance(this.mContext).getString(R.string.drive_mounted_as_external_text, new Object[0]);
                            // Text longer than 5120 characters is cut to its first 5120; a
                            // 6000-character string keeps characters 0 to 5119, while a null or
                            // shorter string passes through unchanged.
                            builder.setContentText(content != null && content.length() > 5 * 1024 ? content.subSequence(0, 5 * 1024) : content);
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            builder.setContentIntent(pendingIntent);

                            // The bundle is created when absent so the menu-button label can be
                            // stored in it under menu_button_text.
                            Bundle extras = builder.getExtras();
                            String PRESS_MENU = ResourceMgr.getInstance(mContext).getString(R.string.press_to_learn_more, new Object[0]);
                            String KEY_MENU_BUTTON_TEXT = "menu_button_text";
                            extras.putString(KEY_MENU_BUTTON_TEXT, PRESS_MENU);
                            builder.addExtras(extras);
                            builder.setSmallIcon(getExternalStorageIconResourceId(R.drawable.ic_usb_connected));

                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Cancelling the same tag and id first removes any earlier copy before
                            // the new one is posted; the return then skips the toast path below.
                            notificationManager.cancel("UsbNotification", NOTIFICATION_ID);
                            notificationManager.notify("UsbNotification", NOTIFICATION_ID, builder.build());
                            return;
                        }
                    }
                    title = ResourceMgr.getInstance(this.mContext).getString(R.string.drive_mounted_as_device_title, new Object[0]);
                    description = ResourceMgr.getInstance(this.mContext).getString(R.string.drive_mounted_as_device_text, new Object[0]);
                } else {
                    // Without adaptable storage the toast shows the free size as a format
                    // argument; if the helper returns null, title and description stay null.
                    String szString = this.mStorageHelper.getAvailableMemorySize(this.mContext);
                    if (szString != null) {
                        title = ResourceMgr.getInstance(this.mContext).getString(R.string.drive_mounted_title, new Object[0]);
                        description = ResourceMgr.getInstance(this.mContext).getString(R.string.drive_mounted_text, szString);
                    }
                }
            } else {
                // Other types use the enum's own strings, formatting the text with the device card
                // title as its argument and then passing it through ProductNameFormatAdapter with
                // the LONG type.
                String cardTitle = ResourceMgr.getInstance(this.mContext).getString(R.string.device_card_title, new Object[0]);
                title = ResourceMgr.getInstance(this.mContext).getString(UsbNotificationType.values()[notifType.ordinal()].mTitleId, new Object[0]);
                description = ResourceMgr.getInstance(this.mContext).getString(UsbNotificationType.values()[notifType.ordinal()].mTextId, cardTitle);
                description = ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), description, ProductNameFormatAdapter.Type.LONG, new Object[0]);
            }
            // The connected icon is the default, kept by USB_DEVICE_DETECTED and
            // USB_STORAGE_MOUNTED; unsafe removal gets the error icon and removal the disconnected
            // icon.
            icon = getExternalStorageIconResourceId(R.drawable.ic_usb_connected);
            if (UsbNotificationType.UNSAFE_MEDIA_REMOVAL.equals(notifType)) {
                icon = getExternalStorageIconResourceId(R.drawable.ic_usb_error);
            }else if (UsbNotificationType.USB_STORAGE_REMOVED.equals(notifType)) {
                icon = getExternalStorageIconResourceId(R.drawable.ic_usb_disconnected);
            } else if (UsbNotificationType.USB_FORMATTING_COMPLETE.equals(notifType)) {
                icon = getExternalStorageIconResourceId(R.drawable.ic_usb_connected);
            }

            // Every type that did not return from the clickable branch ends here, including a
            // mounted drive whose title and description stayed null.
            Utils.publishNotification(new ToastNotificationModel(title, description, 1, "UsbNotification", icon, 3), mContext);
        }
    }
}
