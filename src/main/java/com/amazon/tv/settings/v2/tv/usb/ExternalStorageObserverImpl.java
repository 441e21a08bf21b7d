/*
 * Receives external storage events (detected, mounted, format required, removed, apps unavailable)
 * and turns them into USB notifications, activities and counter metrics. mFormattingInProgress is
 * set and cleared by ExternalStorageFormatter and suppresses the mount, detect and removal
 * handling while a format runs. The static sBadMediaRemoval is set by an unsafe removal to hide
 * the later plain removal notice, and it is cleared by the next mount, app-unavailable event or
 * detect outside a format. When USB registration is supported, hard-disk checks run on a one-off
 * background executor, so drives on the HDD port get no mount notice or format prompt, and the
 * current drive comes from MediaEventsHandler.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.amazon.sdk.settings.hdd.ConnectedHddInfo;
import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddEventsListener;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class container for observing external media, state
 * and post notification accordingly
 */
public final class ExternalStorageObserverImpl implements ExternalStorageObserver {

    public final Context mContext;
    public final UsbNotification mUsbNotification;
    public final ExternalStorageHelper mStorageHelper;
    public final StorageVolumeSettings mStorageVolumeSettings;

    /**
     * Last volume passed to onMediaMounted or onMediaFormatRequired, or filled lazily by
     * getExternalStorage, through which the formatter reads the drive.
     */
    public ExternalStorage mExternalStorage;
    /**
     * Shared singleton; with USB registration support, the formatter uses the drive and formatting
     * flag it holds instead of this object's fields.
     */
    public final MediaEventsHandler mMediaEventHandler;

    /*
     * Indicates whether current drive is limited access or not
     */
    public boolean mLimitedAccessDrive = false;
    /**
     * Written by ExternalStorageFormatter from both its background and main threads, and read here
     * to skip notifications during a format.
     */
    public boolean mFormattingInProgress = false;
    /**
     * Static, so the flag spans observer instances: it is true after an unsafe removal until the
     * next mount, app-unavailable event or detect outside a format.
     */
    public static boolean sBadMediaRemoval = false;

    public ExternalStorageObserverImpl(Context context) {
        mContext = context;
        mUsbNotification = new UsbNotification();
        mStorageVolumeSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(context);
        mStorageHelper = ExternalStorageHelper.getInstance(context);
        mMediaEventHandler = MediaEventsHandler.getInstance();
    }

    @Override
    public final void onMediaMounted(ExternalStorage storage) {
        boolean isScreenOn = Utils.isScreenOn(mContext);
        sBadMediaRemoval = false;
        mLimitedAccessDrive = false;
        // The stored drive is replaced even while formatting, so getExternalStorage reflects the
        // freshly mounted volume.
        mExternalStorage = storage;
        Log.i("ExternalStorageObserver", "File System of drive is " + mExternalStorage.getFileSystem());
        // While ExternalStorageFormatter is formatting, no mount notification, metric or
        // first-mount check is made.
        if (!mFormattingInProgress) {
            UsbNotification.UsbNotificationType notificationType = UsbNotification.UsbNotificationType.USB_STORAGE_MOUNTED;
            if (DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                // A new single-thread executor is created on each mount and shut down once its task
                // is queued; the HDD port check runs off the calling thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                Runnable runnableTask = new Runnable() {
                    @Override
                    public final void run() {
                        // Do not fire this notification for a Hard disk drive connected to TV.
                        if (!isUsbHddPlugged()) {
                            mUsbNotification.showNotification(mContext, mStorageHelper, notificationType);
                        }
                    }
                };
                executor.execute(runnableTask);
                executor.shutdown();
            } else {
                mUsbNotification.showNotification(mContext, mStorageHelper, notificationType);
            }

            // Metric for USB is mounted
            MinervaMetricHelper.recordCounterMetrics(mContext, "yvrymjv6", "hfmt/2/02330400", "externalStorageCounter",
                    Collections.singletonList(Pair.create("externalStorageKey", "MediaMounted")));

            // The first-mount screen is only considered for a registered device that supports USB
            // 3 storage; the task itself decides whether this is the first mount.
            if(AccountHelpers.isDeviceRegistered(AccountHelpers.getAccountManager((Application) mContext.getApplicationContext())) && DeviceInfo.getInstance().supportUsb3Storage()) {
                // Show the first-mount screen when a USB 3.0 drive is mounted for the first time.
                new DetectFirstTimeMountTask(mContext).execute();
            }
        }
    }

    @Override
    public final void onMediaFormatRequired(ExternalStorage storage, int reason) {
        Log.i("ExternalStorageObserver", "No File System on Media");
        // The drive is stored before the filters below, so getExternalStorage returns it even when
        // no prompt is shown; the NTFS and FOS early returns also skip setting
        // mLimitedAccessDrive.
        mExternalStorage = storage;

        // Do not show the popup for drives with ntfs filesystem
        if(mExternalStorage != null && "ntfs".equals(mExternalStorage.getFileSystem())) {
            Log.i("ExternalStorageObserver", "Not showing dialog to format drive because it is NTFS filesystem");
            return;
        }

        // If the device is FOS, then do not show the format drive dialog.
        if (Utils.isStreamlineFOS()) {
            Log.i("ExternalStorageObserver", "Not showing dialog to format drive for FOS14 devices.");
            return;
        }

        boolean isScreenOn = Utils.isScreenOn(mContext);
        // The format prompt needs the screen on and a registered device, but mLimitedAccessDrive
        // below is set whatever this check gives.
        if (isScreenOn && AccountHelpers.isDeviceRegistered(AccountHelpers.getAccountManager((Application) mContext.getApplicationContext()))) {
            if(DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Runnable runnableTask = new Runnable() {
                    @Override
                    public final void run() {
                    SettingsApplication application = SettingsApplication.sInstance;
                    boolean isUsbHdd;
                    // With isFtveSdkApiEnabled, a non-null HDD info from the listener's service
                    // counts as a hard disk; a missing service or a RemoteException counts as
                    // none, so the prompt is shown.
                    boolean isFtveEnabled = com.amazon.tv.settings.v2.util.Utils.isFtveSdkApiEnabled(mContext);
                    if (isFtveEnabled) {
                        UsbHddEventsListener ftveListener = application.mFtveSdkUsbHddEventsListener;
                        IHddRegistrationService usbHddService;
                        ConnectedHddInfo connectedHddInfo;
                        if (DeviceInfo.getInstance().isUsbRegistrationSupported()
                                && (usbHddService = ftveListener.mUsbHddService) != null) {
                            try {
                                connectedHddInfo = usbHddService.getConnectedHddInfo();
                            } catch (RemoteException e) {
                                Log.e(UsbHddEventsListener.TAG, "Remote exception while trying to update usb hdd storage", e);
                                connectedHddInfo = null;
                            }
                        } else {
                            Log.e(UsbHddEventsListener.TAG, "Unable to get connected USB Hard disk info");
                            connectedHddInfo = null;
                        }
                        isUsbHdd = connectedHddInfo != null;
                    } else {
                        // Otherwise the legacy listener's port check decides.
                        isUsbHdd = application.mUsbHddEventsListener.isPluggedInHddPort();
                    }

                    // Do not fire this notification for a Hard disk drive connected to TV.
                        if (!isUsbHdd) {
                            Intent activity = new Intent(mContext, FormatDriveActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(activity);
                        }
                    }
                };
                // shutdown right after execute lets the queued task finish and then lets the
                // executor's thread end.
                executor.execute(runnableTask);
                executor.shutdown();
            } else {
                Intent activity = new Intent(mContext, FormatDriveActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(activity);
            }
        }

        // Reason 2 marks a limited access drive.
        if (reason == 2) {
            mLimitedAccessDrive = true;
        }
    }

    @Override
    public final void onMediaDetected() {

        boolean isScreenOn = Utils.isScreenOn(mContext);

        // During a format this returns before sBadMediaRemoval is cleared, so an earlier unsafe
        // removal is still remembered.
        if (!mFormattingInProgress) {
            if (isScreenOn) {
                mUsbNotification.showNotification(mContext, mStorageHelper, UsbNotification.UsbNotificationType.USB_DEVICE_DETECTED);
            }
        } else {
            return;
        }
        sBadMediaRemoval = false;
    }


    public final void onMediaRemoved(ExternalStorage storage, int removeType) {
        // If formatting of USB is in progress, don't show messages
        if (mFormattingInProgress) {
            return;
        }

        // removeType 1 is an unsafe removal: it is notified, remembered in sBadMediaRemoval and
        // counted; values other than 0, 1 and 2 do nothing.
        if (removeType == 1) {
            mUsbNotification.showNotification(mContext, mStorageHelper, UsbNotification.UsbNotificationType.UNSAFE_MEDIA_REMOVAL);
            sBadMediaRemoval = true;
            MinervaMetricHelper.recordCounterMetrics(mContext, "yvrymjv6", "hfmt/2/02330400", "externalStorageCounter",
                    Collections.singletonList(Pair.create("externalStorageKey", "UnexpectedUsbRemoval")));
        } else if (removeType == 0) {
            // After an unsafe removal the plain removed notice is skipped because the unsafe one
            // was already shown, but the eject metric is still counted.
            if (!sBadMediaRemoval) mUsbNotification.showNotification(mContext, mStorageHelper, UsbNotification.UsbNotificationType.USB_STORAGE_REMOVED);
            MinervaMetricHelper.recordCounterMetrics(mContext, "yvrymjv6", "hfmt/2/02330400", "externalStorageCounter",
                    Collections.singletonList(Pair.create("externalStorageKey", "MediaEjected")));
        } else if (removeType == 2) {
            // Safe removal only records a metric
            MinervaMetricHelper.recordCounterMetrics(mContext, "yvrymjv6", "hfmt/2/02330400", "externalStorageCounter",
                    Collections.singletonList(Pair.create("externalStorageKey", "SafeUsbRemoval")));
        }
    }

    public final void onApplicationUnavailable(String[] packageNames) {
        // Needs a registered device and at least one package; for example, three unavailable
        // packages launch AppDialogActivity with unavailable_app_count 3, and sBadMediaRemoval is
        // cleared either way.
        if (AccountHelpers.isDeviceRegistered(AccountHelpers.getAccountManager((Application) mContext.getApplicationContext()))
                && packageNames != null && packageNames.length > 0) {
            Intent activity = new Intent(mContext, AppDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.putExtra("unavailable_app_count", packageNames.length);
            mContext.startActivity(activity);
        }
        sBadMediaRemoval = false;
    }

    /**
     * Return a storage object representing connected external drive.
     * When USB registration is supported, the volume held by the MediaEventsHandler is returned.
     * @return an ExternalStorage object for the currently present external drive
     */
    public final ExternalStorage getExternalStorage() {
        // This object's field is filled lazily even when the handler's volume is the one returned
        // below.
        if (mExternalStorage == null) {
            mExternalStorage = mStorageVolumeSettings.getRemovableStorageVolume();
        }

        if(DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            MediaEventsHandler mediaEventsHandler = this.mMediaEventHandler;
            // The same lazy fill is applied to the handler's field, using the handler's volume
            // settings, and the handler's drive is returned whenever registration is supported.
            if(mediaEventsHandler.mExternalStorage == null) {
                mediaEventsHandler.mExternalStorage = mediaEventsHandler.mStorageVolumeSettings.getRemovableStorageVolume();
            }
            return mediaEventsHandler.mExternalStorage;
        }

        return mExternalStorage;
    }

    /**
     * The preference read and write run off the main thread, and onPostExecute then starts the
     * activity back on the main thread.
     */
    public final class DetectFirstTimeMountTask extends AsyncTask<Void, Void, Boolean> {

        public final Context mContext;

        public DetectFirstTimeMountTask(Context context) {
            mContext = context;
        }

        /**
         * Reads the first-time flag in the background and clears it when it is set.
         * @return true if USB drive is mounted for the first time ever
         */
        @Override
        public final Boolean doInBackground(Void... voids) {
            SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("pref_usb_mounted_first_time",
                    Context.MODE_PRIVATE);

            //if not " set " to false, default value is set as true
            boolean isFirstTime = sharedPreferences.getBoolean("pref_usb_mounted_first_time", true);
            // The first call sees the default true and stores false, so only the first mount ever
            // returns true; later calls read false and write nothing.
            if (isFirstTime) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("pref_usb_mounted_first_time", false);
                editor.apply();
            }
            return isFirstTime;
        }

        /**
         * Display first time mount screen
         * @param isFirstTime boolean if true, mount screen will be displayed else will not be displayed
         */
        @Override
        public final void onPostExecute(Boolean isFirstTime) {
            if (isFirstTime) {
                Intent activity = new Intent(mContext, FirstUsbMountActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(activity);
            }
        }
    }

    /** Asks the HDD listener the application created: the legacy one, or the FTVE SDK one. */
    private boolean isUsbHddPlugged() {
        // The legacy listener is used whenever it exists; the other listener is only asked when it
        // is null.
        SettingsApplication application = SettingsApplication.sInstance;
        if (application.mUsbHddEventsListener != null) {
            return application.mUsbHddEventsListener.isPluggedInHddPort();
        }
        UsbHddEventsListener ftveListener = application.mFtveSdkUsbHddEventsListener;
        try {
            // Needs both the listener and its service; a RemoteException counts as no hard disk,
            // so the mount notification is shown.
            return ftveListener != null && ftveListener.mUsbHddService != null
                    && ftveListener.mUsbHddService.getConnectedHddInfo() != null;
        } catch (RemoteException e) {
            return false;
        }
    }
}
