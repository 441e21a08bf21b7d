/*
 * Runs one format of the current USB drive as a started service. onCreate reads the drive from the
 * application's ExternalStorageObserverImpl, creates a partial wake lock and binds to the core
 * settings service. onStartCommand acquires the lock, shows the in-progress dialog and schedules
 * mFormatProcess 500 ms later on a single background thread. mFormatProcess marks formatting as in
 * progress, either on the observer or, when USB registration is supported, on its
 * MediaEventsHandler, then hands the disk to formatVolume. The callback's results are posted to
 * the main thread: success unbinds, stops the service and shows the completion dialog, while
 * failure shows the error dialog and clears the in-progress flag.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.FormatCallback$Stub;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service that formats the connected USB drive through SettingsCoreService
 * and shows the progress and result dialogs.
 */
public class ExternalStorageFormatter extends Service implements DialogInterface.OnDismissListener {

    /**
     * Delay after a successful format before the in-progress flag is cleared, so observer events
     * arriving in that second still find the flag set.
     */
    public static final long WAIT_BEFORE_ENABLE_NOTIFICATION_MS = TimeUnit.SECONDS.toMillis(1);
    private static final String TAG = "ExternalStorageFormatter";
    /**
     * Keeps mSettingsCoreService in step with the binding: it is set when the core service
     * connects and reset to null on disconnect, which mFormatProcess treats as a format error.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "Connected to service");
            ISettingsCoreService settingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            mSettingsCoreService = settingsCoreService;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "Disconnected from service");
            mSettingsCoreService = null;
        }

    };
    /**
     * Partial wake lock created in onCreate, acquired in onStartCommand and released in onDestroy,
     * so the CPU keeps running while the format is under way.
     */
    public PowerManager.WakeLock mWakeLock;
    public ISettingsCoreService mSettingsCoreService;
    public StorageManager mStorageManager = null;
    public ExternalStorage mExternalStorage = null;
    /**
     * Runs mFormatProcess after its delay. It is shut down in onDestroy, and after that schedule
     * throws RejectedExecutionException.
     */
    public final ScheduledExecutorService mBackgroundExecutor =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Results from the binder callback and the background thread are posted here before they touch
     * dialogs, the binding or the observer flags.
     */
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Application-wide observer that also supplies the drive; its formatting flag, or its
     * MediaEventsHandler's, is the state shared with the storage event callbacks.
     */
    public ExternalStorageObserverImpl mExternalStorageObserverImpl;

    /**
     * Set to this in onCreate and used as the Context for the notification and
     * ExternalStorageHelper in showFormatComplete.
     */
    public ExternalStorageFormatter mContext;

    /**
     * Callback implementation to receive the result of calling
     * SettingsCoreService#formatVolume.
     */
    public final FormatCallback$Stub formatCallback = new FormatCallback$Stub() {
        @Override
        public void onStarted() {
            // Only logged, because the in-progress dialog is already up from onStartCommand.
            Log.d(TAG,"formatCallback: onStarted");
        }

        @Override
        public void onSuccess() {
            Log.d(TAG,"formatCallback: onSuccess");

            // The callback arrives on a binder thread, so unbinding, stopping and the dialog move
            // to the main thread; stopSelf is requested before showFormatComplete, which still
            // uses mContext and the observer.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mServiceConnection) {
                        unbindService(mServiceConnection);
                    }
                    stopSelf();
                    showFormatComplete();
                }
            });
        }

        @Override
        public void onFailure(int errorCode) {
            Log.d(TAG,"formatCallback: onFailure errorCode="+errorCode);

            /*
             * Execute on UI thread since all view manipulation should be done
             * only on the thread which created it.
             */
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog("com.amazon.tv.settings.usb.action.FORMAT_ERROR");
                    // Clears the flag that mFormatProcess set straight away, not after
                    // WAIT_BEFORE_ENABLE_NOTIFICATION_MS as on success.
                    if(DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                        mExternalStorageObserverImpl.mMediaEventHandler.mFormattingInProgress = false;
                    } else {
                        mExternalStorageObserverImpl.mFormattingInProgress = false;
                    }
                }
            });
        }
    };

    public final Runnable mFormatProcess = new Runnable() {
        @Override
        public final void run() {

            // Either the drive was gone at onCreate or the core service has not connected within
            // the 500 ms scheduling delay; both end with the format error dialog, without
            // formatting.
            if (null == mExternalStorage ||
                null == mSettingsCoreService) {
                Log.i(TAG, "USB is not Plugged properly");
                mUiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        endWithFormatError();
                    }
                });

                return;
            }

            // Set on the background thread before the call, so the observer can see a format is
            // running; the object that holds the flag depends on USB registration support,
            // matching each place it is cleared.
            if(DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                mExternalStorageObserverImpl.mMediaEventHandler.mFormattingInProgress = true;
            } else {
                mExternalStorageObserverImpl.mFormattingInProgress = true;
            }

            try {
                Log.i(TAG, "Calling formatVolume from SettingsCore");
                // formatVolume reports back through formatCallback; on RemoteException no callback
                // comes, so the error is handled in the catch block below.
                mSettingsCoreService.formatVolume(mExternalStorage.getDiskId(),
                                                  mExternalStorage.getIsAdaptable(), formatCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException occurred when calling "
                        + "SettingsCoreService.formatVolume");
                // Besides the error dialog, this path clears the in-progress flag, because
                // mFormatProcess had already set it before the failed call.
                mUiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        endWithFormatError();
                        if(DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                            mExternalStorageObserverImpl.mMediaEventHandler.mFormattingInProgress = false;
                        } else {
                            mExternalStorageObserverImpl.mFormattingInProgress = false;
                        }
                    }
                });
            }
        }
    };

    /** Unbinds from the core service, stops this service and shows the format error dialog. */
    private void endWithFormatError() {
        if (null != mServiceConnection) {
            unbindService(mServiceConnection);
        }
        stopSelf();
        showDialog("com.amazon.tv.settings.usb.action.FORMAT_ERROR");
    }

    /**
     * Shows the format complete dialog (and notification for external drives) and
     * re-enables USB notifications after a short delay.
     */
    private void showFormatComplete() {
        // Process-wide helper, created with mContext on first use, that the notification reads
        // drive details from.
        ExternalStorageHelper drive = ExternalStorageHelper.getInstance(mContext);

        // getIsAdaptable is the same value passed to formatVolume, so the completion dialog
        // matches the kind of format requested.
        if(mExternalStorage != null && mExternalStorage.getIsAdaptable()) {
            // Do not pop up notifications for format complete
            showDialog("com.amazon.tv.settings.usb.action.FORMAT_COMPLETE_INTERNAL");
        } else {
            UsbNotification usbNotification = new UsbNotification();
            usbNotification.showNotification(mContext, drive, UsbNotification.UsbNotificationType.USB_FORMATTING_COMPLETE);
            showDialog("com.amazon.tv.settings.usb.action.FORMAT_COMPLETE_EXTERNAL");
        }

        // showFormatComplete runs inside a mUiHandler post, so new Handler() binds to the main
        // looper; the flag is cleared 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if(DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                    mExternalStorageObserverImpl.mMediaEventHandler.mFormattingInProgress = false;
                } else {
                    mExternalStorageObserverImpl.mFormattingInProgress = false;
                }
            }
        }, WAIT_BEFORE_ENABLE_NOTIFICATION_MS);
    }

    @Override
    public final void onCreate() {
        // The drive is read once here and never re-read, so mFormatProcess formats the drive known
        // at creation time, or fails if there was none.
        mContext = this;
        if (mStorageManager == null) {
            mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        }

        mExternalStorageObserverImpl = (((SettingsApplication)getApplication()).mExternalStorageObserver);
        mExternalStorage =  mExternalStorageObserverImpl.getExternalStorage();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExternalStorageFormatter");
        // Binding is asynchronous: mSettingsCoreService is only set when onServiceConnected
        // arrives, and mFormatProcess expects that within its 500 ms delay.
        bindService(Utils.createCoreServiceIntent(), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public final void onDestroy() {
        // Releases the lock acquired in onStartCommand. shutdown still lets an already scheduled
        // task run but rejects new schedules.
        mWakeLock.release();
        mBackgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Started, not bound: returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        mWakeLock.acquire();

        showDialog("com.amazon.tv.settings.usb.action.FORMAT_IN_PROGRESS");

        try {
            // The 500 ms delay gives the binding started in onCreate time to connect; a rejected
            // schedule is only logged, and mFormatProcess then does not run.
            mBackgroundExecutor.schedule(mFormatProcess, 500, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ex) {
            Log.e(TAG, "Task scheduling rejected", ex);
        }

        // START_REDELIVER_INTENT asks the system to restart the service and deliver the intent
        // again if the process is killed, which repeats onStartCommand and the format.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A dismissed dialog ends the work: the core binding is dropped and the service stops.
        if (null != mServiceConnection) {
            unbindService(mServiceConnection);
        }
        stopSelf();
    }

    public final void showDialog(String state) {
        // The state string becomes the intent action, resolved by whichever activity declares it;
        // FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task of its own.
        Intent formatterIntent = new Intent(state);
        formatterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(formatterIntent);
    }

}
