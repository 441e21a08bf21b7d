/*
 * Runs a device factory reset as a foreground service. A start command checks account registration
 * and, if registered, listens for the deregistration broadcast and launches an OOBE deregistration
 * activity; it then asks the chosen helper to wipe the remotes and arms a 9 second timeout. Its
 * public flags are shared with DeregistrationFinishedReceiver and the remote-wipe callback:
 * whichever of those two events arrives second calls notifyPartnerServicesAndMasterClear, and the
 * timeout calls it regardless. That method notifies partner services once and hands completion to
 * FactoryResetCompletion, which sends the reset broadcast and stops the service.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.ConnectivityControllerFactoryResetHelper;
import com.amazon.tv.settings.v2.connectivity.ControllerProviderFactoryResetHelper;
import com.amazon.tv.settings.v2.connectivity.IFactoryResetHelper;
import com.amazon.tv.settings.v2.connectivity.RemoteWipeCallback;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.util.Utils;

public class FactoryResetService extends Service {
    public static final String TAG = Utils.getSafeTag("FactoryResetService");
    // 9s
    private static final long TIMEOUT_MS = 9 * 1000;

    /**
     * Created in onStartCommand on the main thread; it carries the timeout and the post from
     * onRemoteWiped, and is passed to PartnerFactoryResetHelper.
     */
    public Handler mHandler = null;

    /**
     * Kept so FactoryResetCompletion can cancel the timeout with removeCallbacks.
     */
    public Runnable mTimeoutRunnable = null;

    /**
     * Set by the first start command so later start commands return at once without restarting the
     * flow.
     */
    public boolean mFactoryResetStarted = false;
    public boolean mControllerWiped = false;
    /**
     * True when no account was registered at start, or once the deregistration broadcast arrives.
     */
    public boolean mAccountDeregistered = false;
    public boolean mMasterCleared = false;

    public DeregistrationFinishedReceiver mDeregistrationFinishedReceiver = null;
    /**
     * Created lazily by notifyPartnerServicesAndMasterClear; a non-null value marks that partner
     * notification has already begun.
     */
    public PartnerFactoryResetHelper mPartnerFactoryResetHelper;
    public IFactoryResetHelper mFactoryResetHelper;

    @Override
    public void onCreate() {
        Log.i(TAG, "creating new instance");
        // The factory reset runs in a foreground service, showing a notification while it is running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                Log.wtf(TAG, "Notification manager is null");
            } else {
                String channelId = "com.amazon.tv.settings.notifications.reset";
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        getString(R.string.factory_reset_notification_content),
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent i = new Intent("com.amazon.device.settings.action.DEVICE");
        // FLAG_UPDATE_CURRENT with request code 0 updates a matching existing PendingIntent
        // instead of making another, and FLAG_IMMUTABLE stops the sender from altering the device
        // settings intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                "com.amazon.tv.settings.notifications.reset");
        notificationBuilder.setContentTitle(
                getString(R.string.factory_reset_notification_content));
        notificationBuilder.setSmallIcon(R.drawable.icon_notifications);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        Log.i(TAG, "starting service in foreground");
        // Entering the foreground with notification id 200 before any reset work raises the
        // service's priority while the OOBE activity is on screen.
        startForeground(200, notification);
        // ControllerManager is used when neither the connectivity manager feature nor build version 34+ is present.
        if (getPackageManager().hasSystemFeature("com.fireos.sdk.connectivity_manager") ||
                Utils.isBuildVersion34orLater()) {
            Log.i("ConnectivityMgrFactory", "Picking ConnectivityController");
            mFactoryResetHelper = new ConnectivityControllerFactoryResetHelper(this);
        } else {
            Log.i("ConnectivityMgrFactory", "Picking ControllerManager");
            mFactoryResetHelper = new ControllerProviderFactoryResetHelper(this);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.i(TAG, "Received start command");
        if (mFactoryResetStarted) {
            Log.w(TAG, "Skip subsequent onStartCommand");
            return Service.START_NOT_STICKY;
        }
        mFactoryResetStarted = true;
        // A device with no registered account needs no deregistration, so the flag starts true and
        // the OOBE branch below is skipped.
        mAccountDeregistered = !AccountHelpers.isDeviceRegistered(
                AccountHelpers.getAccountManager(getApplication()));
        if (!mAccountDeregistered) {
            Log.d(TAG, "Wait for Amazon Account Deregistration");
            mDeregistrationFinishedReceiver = new DeregistrationFinishedReceiver(this);

            final IntentFilter filter =
                    new IntentFilter("amazon.tv.oobe.extras.deregistrationFinished");
            // Only senders holding SEND_OOBE_REGISTRATION can deliver this broadcast; with no
            // handler given, onReceive runs on the main thread.
            this.registerReceiver(mDeregistrationFinishedReceiver, filter,
                    "com.amazon.device.permission.SEND_OOBE_REGISTRATION", null /*not listening to ordered broadcast*/);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "starting OOBEDeregistration");
            }
            final ComponentName oobeActivityComponentName;

            boolean fosOOBEAvailable = false;
            try {
                getPackageManager().getPackageInfo("com.amazon.tv.oobe", 0);
                fosOOBEAvailable = true;
            } catch (PackageManager.NameNotFoundException ex) {
                // ignore
            }
            // The FOS OOBE package is preferred and the COST one is used only when FOS is absent;
            // with neither, the command throws after the receiver is registered and
            // mFactoryResetStarted is set.
            if (fosOOBEAvailable) {
                oobeActivityComponentName = OOBEActivityInformationProvider.
                        FOS_OOBE_DEREGISTRATION_ACTIVITY_COMPONENT_NAME;
            } else {
                boolean costOOBEAvailable = false;
                try {
                    getPackageManager().getPackageInfo("com.amazon.cost.androidtvoobe", 0);
                    costOOBEAvailable = true;
                } catch (PackageManager.NameNotFoundException ex) {
                    // ignore
                }
                if (!costOOBEAvailable) {
                    throw new IllegalStateException("Unable to find OOBE de-registration activity component name");
                }
                oobeActivityComponentName = OOBEActivityInformationProvider.
                        COST_OOBE_DEREGISTRATION_ACTIVITY_COMPONENT_NAME;
            }
            final Intent launchOOBEDialogIntent =
                    AccountHelpers.getOOBEIntent(this, oobeActivityComponentName.getClassName());

            // If no OOBE intent is built, no activity is shown and the flow waits for the
            // broadcast or the timeout.
            if (launchOOBEDialogIntent != null) {
                launchOOBEDialogIntent.putExtra("amazon.tv.oobe.extras.DIALOG_MESSAGE",
                        ProductNameFormatAdapter.format(getPackageManager(), getResources(),
                                R.string.factory_reset_message, ProductNameFormatAdapter.Type.FULL,
                                new Object[0]));
                launchOOBEDialogIntent.putExtra("amazon.tv.oobe.extras.FACTORY_RESET", true);
                launchOOBEDialogIntent.putExtra("amazon.tv.oobe.extras.DEREGISTRATION_CAUSE",
                        "FACTORY_RESET_DEEP");

                this.startActivity(launchOOBEDialogIntent);
            }
        }
        // Registering before wipeRemotes lets a wipe result reach onRemoteWiped.
        mFactoryResetHelper.registerRemoteWipeCallback(mRemoteWipeCallback);
        mFactoryResetHelper.wipeRemotes();
        mHandler = new Handler();
        // The timeout pushes the reset forward after 9 s if deregistration or the wipe has not
        // reported; it drops the still-pending receiver, releases the helper when the wipe is
        // unfinished, then continues.
        mHandler.postDelayed(mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "FactoryReset timed out");
                if (!mAccountDeregistered) {
                    // Guarded because DeregistrationFinishedReceiver unregisters itself on
                    // receipt, and a second unregister would throw.
                    FactoryResetService.this.unregisterReceiver(mDeregistrationFinishedReceiver);
                }
                if (!mControllerWiped) {
                    mFactoryResetHelper.cleanUp();
                }
                notifyPartnerServicesAndMasterClear();
            }
        }, TIMEOUT_MS);
        return Service.START_NOT_STICKY;
    }

    /**
     * Returning null offers no binding interface, so the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onBind");
        }
        return null;
    }

    /**
     * cleanUp may run here a second time, after FactoryResetCompletion has already called it on
     * both helpers.
     */
    @Override
    public void onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onDestroy");
        }
        mFactoryResetHelper.unregisterRemoteWipeCallback();
        mFactoryResetHelper.cleanUp();
        mPartnerFactoryResetHelper.cleanUp();
    }

    /**
     * Continues the factory reset once the remotes are wiped and the account is deregistered.
     */
    public final RemoteWipeCallback mRemoteWipeCallback = new RemoteWipeCallback() {
        // Remote state updates are not used by the reset flow.
        public void onRemoteStateAvailable() {
        }

        // Continues the reset only when the account is already deregistered; otherwise
        // DeregistrationFinishedReceiver continues it on arrival because it checks
        // mControllerWiped.
        public void onRemoteWiped() {
            Log.i(TAG, "Acknowledge json result");
            mControllerWiped = true;
            if (!mAccountDeregistered) {
                return;
            }
            // Posting runs the continuation on mHandler's thread, the same one the timeout runs
            // on.
            mHandler.post(new Runnable() {
                public void run() {
                    notifyPartnerServicesAndMasterClear();
                }
            });
        }
    };

    /**
     * Runs its body at most once per instance: e.g. the wipe finishes at 3 s and this starts
     * partner notification, then if the timeout still fires at 9 s its call finds
     * mPartnerFactoryResetHelper set and does nothing.
     */
    public final void notifyPartnerServicesAndMasterClear() {
        if (mPartnerFactoryResetHelper == null) {
            mPartnerFactoryResetHelper = new PartnerFactoryResetHelper(FactoryResetService.this,
                    mHandler);
            FactoryResetCompletion factoryResetCompletion =
                    new FactoryResetCompletion(FactoryResetService.this);
            // notify partner services and if none found, conduct masterclear inside the callback:
            mPartnerFactoryResetHelper.getPartnerServicesAndNotify(
                    factoryResetCompletion);
        }
    }
}
