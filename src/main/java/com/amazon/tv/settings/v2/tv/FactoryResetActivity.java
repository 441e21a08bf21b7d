/*
 * Shows a confirmation dialog for a factory reset and, once the user confirms or an optional
 * countdown runs out, hands the reset to one of three back ends. onCreate decides on a background
 * thread whether a parental-controls pin is needed, so the dialog appears either at once or from
 * the pin callback. onStart binds the settings core service and, on devices with USB registration
 * or hybrid ports, an external reset service. Service handles and listener registration arrive
 * later through the ServiceConnection fields, and performFactoryReset picks its path by which
 * handles are non-null when it runs. Listener callbacks finish the job by broadcasting and
 * starting FactoryResetService, and onStop deregisters the listeners and unbinds.
 */
package com.amazon.tv.settings.v2.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amazon.firetvsettingsextensions.factoryreset.FactoryResetExtensionResponseCode;
import com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionListener;
import com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionService;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.sdk.settings.factoryreset.IFactoryResetListener;
import com.amazon.sdk.settings.factoryreset.IFactoryResetService;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.parentalcontrols.sdk.PCONPermissionsReceiver;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.util.FreeTimeUtil;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class FactoryResetActivity extends Activity {
    private static final String TAG = "FactoryResetActivity";
    private static final String DEVICE_KEY = "device_key";
    private static final String RESET_KEY = "reset_key";
    /**
     * Static, so the last created instance's value is what every reset path reads. The intent
     * extra defaults to true; false selects the reset variant that keeps recorded programs.
     */
    public static boolean mIsFactoryResetAll;
    /**
     * Read once in onCreate. onStart and onStop both read it to choose the SDK connection or the
     * extension connection, so the bind and the unbind match.
     */
    public static boolean mIsFtveSdkApiEnabled;
    public AlertDialog mDialog = null;
    public ISettingsCoreService mSettingsCoreService;
    public IFactoryResetExtensionService mResetExtensionService;
    public Context mContext;
    public IFactoryResetService mFtveSdkApiFactoryResetService;
    /**
     * Static counter shared by all instances in the process. Each pin request made while a
     * passcode is required lowers it by one, and at zero the dialog opens without a pin.
     * showFactoryResetDialog sets it back to 5.
     */
    public static int sCountBackDoor = 5;
    public String mSourceScreen;
    public CevicheMetricsHelper mCevicheMetricsHelper;
    /**
     * Time between sending the reset request broadcast and dismissing the dialog on devices that
     * use the broadcast path.
     */
    private static final long FACTORY_RESET_BROADCAST_DELAY_MS = 3000L;
    /**
     * Set only when onStart actually bound an extension service, so onStop unbinds only a
     * connection that exists.
     */
    private boolean mExtensionServiceBound;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFactoryResetAll = getIntent().getBooleanExtra("isFactoryResetAll", true);
        mSourceScreen = getIntent().getStringExtra("parent_screen_name");
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());
        mContext = getApplicationContext();
        mIsFtveSdkApiEnabled = Utils.isFtveSdkApiEnabled(mContext);

        final FactoryResetActivity activity = this;
        // The store-mode, secure-setting and FreeTimeUtil checks run on a one-shot single-thread
        // executor. Only the dialog call goes back to the UI thread through runOnUiThread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final boolean deviceInStoreMode = Utils.isStoreModeV2(SettingsApplication.sInstance);
                // Store mode never needs a pin. Otherwise a pin is needed when
                // PARENTAL_CONTROLS_STATE is 1 or either FreeTimeUtil check is true. A missing
                // setting reads as 0.
                final boolean passcodeRequired = !deviceInStoreMode
                        && (Settings.Secure.getInt(mContext.getContentResolver(), "PARENTAL_CONTROLS_STATE", 0) == 1
                            || FreeTimeUtil.getInstance(mContext).isInFreeTime()
                            || FreeTimeUtil.getInstance(mContext).isFreeTimeRebooted());
                if (passcodeRequired) {
                    if (sCountBackDoor == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showFactoryResetDialog();
                            }
                        });
                    } else {
                        // Example from the initial 5: the first four pin-protected launches bring
                        // it to 1. The fifth lowers it to 0 before sending, so a failed pin then
                        // still shows the dialog, and a sixth launch skips the pin request
                        // entirely.
                        --sCountBackDoor;
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "Requesting pin validation from device admin");
                        }
                        // The request id and callback are stored on the receiver before the
                        // request goes out, so a fast reply can already find them. The callback is
                        // held weakly, and the mPinResultCallback field keeps it alive for as long
                        // as this activity lives.
                        PCONPermissionsReceiver.sCurrentRequestId = "pcon_requestId_factory_reset";
                        PCONPermissionsReceiver.sPinResultCallback = new WeakReference<>(mPinResultCallback);
                        com.amazon.tv.parentalcontrols.sdk.Utils.sendPermissionRequest(mContext,
                                "pcon_requestId_factory_reset", new PersistableBundle());
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showFactoryResetDialog();
                        }
                    });
                }
            }
        });
        // shutdown lets the executor's thread end once the single queued task has run; it does not
        // cancel that task.
        executorService.shutdown();

    }

    public final void showFactoryResetDialog() {
        // Reset the back door count; we want to start fresh the next time we want to reset the TV
        sCountBackDoor = 5;

        // Dialog text should change to explain count down if there is a timeout
        final String alertTitle = getString(R.string.factory_reset_title);
        CharSequence alertMsg;
        final String alertYes;
        final String alertNo = getString(R.string.cancel);

        final ResetTimeout resetTimeout;
        // The countdown length is given in milliseconds. An absent or non-positive value means no
        // countdown, and the dialog waits for a button press.
        final int timeout = getIntent().getIntExtra("auto_timeout", 0);
        if (timeout > 0) {
            resetTimeout = new ResetTimeout(this, timeout);
        } else {
            resetTimeout = null;
        }

        if (resetTimeout == null) {
            alertMsg = mIsFactoryResetAll ? ProductNameFormatAdapter.format(
                    mContext.getPackageManager(), getResources(),
                    R.string.factory_reset_text, ProductNameFormatAdapter.Type.SHORT) :
                    ProductNameFormatAdapter.format(
                            mContext.getPackageManager(), getResources(),
                            R.string.factory_reset_without_hdd_text, ProductNameFormatAdapter.Type.SHORT);
            alertYes = getString(R.string.factory_reset_yes);
        } else {
            // Milliseconds are shown as whole seconds. For example, an auto_timeout of 10000 shows
            // 10, and the confirm label switches to the OK string.
            alertMsg = getString(R.string.factory_reset_timer_text, timeout / ResetTimeout.FACTORY_RESET_COUNT_DOWN_TIME_MS);
            alertYes = getString(R.string.factory_reset_ok);
        }
        // The builder gets null button listeners only so that the buttons are created. The real
        // handlers are attached in onShow, which stops a button press from dismissing the dialog
        // automatically.
        mDialog = new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(alertMsg)
                .setPositiveButton(alertYes, (DialogInterface.OnClickListener) null)
                .setNegativeButton(alertNo, (DialogInterface.OnClickListener) null)
                .create();

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Stopping the countdown first keeps onFinish from starting a second reset after
                // the user has confirmed.
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FactoryResetActivity.this.isFinishing()) {
                            return;
                        }
                        if (resetTimeout != null) {
                            resetTimeout.cancel();
                        }

                        // On listed device types the reset is only requested by a
                        // permission-protected broadcast. The dialog stays open with the confirm
                        // button disabled, and after FACTORY_RESET_BROADCAST_DELAY_MS the dismiss
                        // listener finishes the activity.
                        if (RseCaps.FACTORY_RESET_BROADCAST_DEVICES.contains(
                                DeviceInfo.getInstance().getDeviceType())) {
                            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            Log.i(TAG, "Broadcasting factory_reset event");
                            FactoryResetActivity.this.sendBroadcast(
                                    new Intent("com.amazon.tv.action.FACTORY_RESET_REQUEST"),
                                    "com.amazon.tv.settings.permission.RECEIVE_SETTINGS_EVENT");
                            final Timer timer = new Timer();
                            // The TimerTask runs on the Timer's own thread and cancels the timer
                            // after its single run, so the thread does not linger.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (FactoryResetActivity.this.isFinishing()) {
                                        timer.cancel();
                                        return;
                                    }
                                    dialog.dismiss();
                                    timer.cancel();
                                }
                            }, FACTORY_RESET_BROADCAST_DELAY_MS);
                            return;
                        }

                        // Both buttons are disabled after starting the reset, so the user can
                        // neither repeat nor cancel it while an asynchronous service call is in
                        // progress.
                        FactoryResetActivity.this.performFactoryReset();
                        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                    }
                });
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FactoryResetActivity.this.isFinishing()) {
                            return;
                        }
                        if (resetTimeout != null) {
                            resetTimeout.cancel();
                        }
                        // Dismissing also runs the dismiss listener. The cancel broadcast tells
                        // the settings core service that the reset was abandoned.
                        dialog.dismiss();
                        FactoryResetActivity.this.broadcastFactoryResetCanceled();
                        FactoryResetActivity.this.finish();
                    }
                });
            }
        });

        // Runs when the dialog is cancelled, for example with the back key or by onStop. It treats
        // that like Cancel: it stops the countdown, broadcasts the cancellation and finishes.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (FactoryResetActivity.this.isFinishing()) {
                    return;
                }
                if (resetTimeout != null) {
                    resetTimeout.cancel();
                }
                FactoryResetActivity.this.broadcastFactoryResetCanceled();
                FactoryResetActivity.this.finish();
                dialog.cancel();
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every listener checks isFinishing first, so a cancel or dismiss that arrives
                // during teardown does nothing more.
                if (FactoryResetActivity.this.isFinishing()) {
                    return;
                }
                if (resetTimeout != null) {
                    resetTimeout.cancel();
                }
                FactoryResetActivity.this.finish();
                // Clearing mDialog also lets a running ResetTimeout stop itself on its next tick.
                mDialog = null;
            }
        });

        mDialog.show();
        // android.R.id.button2 is the AlertDialog's negative button, which here is Cancel.
        TextView tv = (TextView) mDialog.findViewById(android.R.id.button2);
        tv.requestFocus(); // prevent accidental reset

        if (resetTimeout != null) {
            resetTimeout.start();
        }
    }

    /**
     * Picks one back end. First is the SDK service, if enabled and connected. Next is the
     * extension service, which needs USB registration and a connected handle. The last resort
     * broadcasts and starts FactoryResetService at once. The first two return right away and
     * complete the reset from their listener callbacks.
     */
    public final void performFactoryReset() {
        if (!isFinishing()) {
            // If the SDK flag is on but its service is not connected, control falls to the else
            // branch. onStart binds the extension connection only when the flag is off, so in that
            // case the extension handle is normally null and the direct fallback runs.
            if (mIsFtveSdkApiEnabled
                    && mFtveSdkApiFactoryResetService != null) {
                try {
                    if (DeviceInfo.getInstance().isUsbRegistrationSupported()
                            || DeviceInfo.getInstance().mDeviceCapabilityProvider
                            .isSupported(Capability
                                    .FEATURE_USB_HYBRID_PORTS_SUPPORTED)) {
                        Log.i(TAG, "Factory Reset extension service call: IsFactoryResetAll= " + mIsFactoryResetAll);
                        // The integer code is 0 for a full reset and 1 to keep recorded programs.
                        // Devices with neither USB registration nor hybrid ports always send 0.
                        mFtveSdkApiFactoryResetService.factoryReset(mIsFactoryResetAll ? 0 : 1);
                    }
                    else {
                        Log.i(TAG, "Factory Reset extension service called for Non-USB-Recording Device");
                        mFtveSdkApiFactoryResetService.factoryReset(0);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to call reset API", e);
                }
            }
            else {
                if (DeviceInfo.getInstance()
                        .isUsbRegistrationSupported()
                        && mResetExtensionService != null) {
                    try {
                        FactoryResetExtensionResponseCode response;
                        if (mIsFactoryResetAll) {
                            response = mResetExtensionService.factoryResetAll();
                        } else {
                            response = mResetExtensionService.factoryResetWithoutErasingRecordedPrograms();
                        }
                        Log.i(TAG, "Factory Reset extension service call: IsFactoryResetAll= " + mIsFactoryResetAll + "with return status= " + response.name());

                    } catch (RemoteException e) {
                        Log.e(TAG, "Remote exception while trying to call reset api", e);
                    }
                } else {
                    // This direct path has no service callback to wait for, so the broadcast and
                    // the FactoryResetService start happen right here.
                    broadcastFactoryResetInitiated();
                    startService(new Intent(this, FactoryResetService.class));
                }
            }
        }
    }

    public final void broadcastFactoryResetInitiated() {
        // Metrics are emitted only when the caller passed parent_screen_name equal to device_key.
        if (mSourceScreen!=null && mSourceScreen.equals(DEVICE_KEY)) {
            mCevicheMetricsHelper.emitActionClickEvent(RESET_KEY,DEVICE_KEY);
            mCevicheMetricsHelper.emitScreenDisappearEvent(DEVICE_KEY);
        }
        try {
            // The core service binding is asynchronous. Until onServiceConnected has run, or after
            // it has disconnected, the broadcast is skipped with only a warning.
            if (mSettingsCoreService == null) {
                Log.w(TAG, "Unable to send broadcast");
            } else {
                mSettingsCoreService.broadcastFactoryResetInitiated();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to broadcast", e);
        }
    }

    /**
     * Like broadcastFactoryResetInitiated but without metrics. It is called from the Cancel button
     * and from the cancel listener.
     */
    private void broadcastFactoryResetCanceled() {
        try {
            if (mSettingsCoreService == null) {
                Log.w(TAG, "Unable to send broadcast");
            } else {
                mSettingsCoreService.broadcastFactoryResetCanceled();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to broadcast", e);
        }
    }

    /**
     * If the pin fails, the activity just finishes unless the shared counter has already reached
     * zero, in which case the dialog opens anyway.
     */
    public final PCONPermissionsReceiver.PinResultCallback mPinResultCallback = new PCONPermissionsReceiver.PinResultCallback() {
        @Override
        public void onSuccess() {
            showFactoryResetDialog();
        }

        @Override
        public void onFailure() {
            if (sCountBackDoor == 0) {
                showFactoryResetDialog();
            } else {
                finish();
            }
        }
    };

    /**
     * Holds the settings core service handle used by both broadcast methods. It is bound in
     * onStart and unbound in onStop.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Connected to settings core service");
            mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Disconnected from settings core service");
            mSettingsCoreService = null;
        }
    };

    public final IFactoryResetListener.Stub
            mFtveSdkApiListener = new IFactoryResetListener.Stub() {
        @Override
        public void onResult(int status) {
            // Status 0 is logged as success. Every status, success or not, goes on to broadcast
            // and start FactoryResetService.
            if (status == 0) {
                Log.d(TAG, "Received Success callback");
            } else {
                Log.d(TAG, "Received Failure callback; status= " + status);
            }
            broadcastFactoryResetInitiated();
            // The application context is used to start the service, so the start does not rely on
            // the activity's own context in this callback.
            startService(new Intent(mContext, FactoryResetService.class));
        }
    };

    public final ServiceConnection mFtveSdkApiResetServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If registering the listener fails, the handle is cleared, so performFactoryReset
            // will not use a service that could never report back.
            mFtveSdkApiFactoryResetService = IFactoryResetService.Stub.asInterface(service);
            try {
                Log.i(TAG, "Connected to factory reset extension service, Registering listener");
                mFtveSdkApiFactoryResetService.registerListener(mFtveSdkApiListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to register listener", e);
                mFtveSdkApiFactoryResetService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Disconnected from factory reset extension service");
            mFtveSdkApiFactoryResetService = null;
        }
    };

    public final IFactoryResetExtensionListener.Stub mListener =
            new IFactoryResetExtensionListener.Stub() {
                // As with the SDK listener above, the reset goes ahead on success and on failure.
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Received Success callback from factory reset extension");
                    broadcastFactoryResetInitiated();
                    startService(new Intent(mContext, FactoryResetService.class));
                }

                @Override
                public void onFailure(FactoryResetExtensionResponseCode code) {
                    Log.d(TAG, "Received Failure callback from factory reset extension; code= " + code);
                    broadcastFactoryResetInitiated();
                    startService(new Intent(mContext, FactoryResetService.class));
                }
            };

    /**
     * Works like the SDK connection but for the extension interface. It is used only when the SDK
     * flag is off.
     */
    public final ServiceConnection mResetServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mResetExtensionService = IFactoryResetExtensionService.Stub.asInterface(service);
            try {
                Log.i(TAG, "Connected to factory reset extension service, Registering listener");
                mResetExtensionService.registerListener(mListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to register listener", e);
                mResetExtensionService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Disconnected from factory reset extension service");
            mResetExtensionService = null;
        }
    };

    @Override
    public final void onStart() {
        super.onStart();
        // The core service is bound on every start, and onStop always unbinds it, so each start
        // and stop pair stays balanced.
        bindService(Utils.createCoreServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
        if (DeviceInfo.getInstance().isUsbRegistrationSupported()
                || DeviceInfo.getInstance().mDeviceCapabilityProvider
                .isSupported(Capability.FEATURE_USB_HYBRID_PORTS_SUPPORTED)) {
            // The service intent is looked up by a metadata key that depends on the SDK flag. If
            // no matching service is found, nothing is bound and performFactoryReset later takes
            // the direct fallback.
            Optional<Intent> serviceIntent = Utils
                    .getServiceIntentByMetadataKey(mContext,
                            mIsFtveSdkApiEnabled ? "com.amazon.tv.settings.factoryreset"
                                    : "com.amazon.tv.settings.factoryresetextension");
            if (serviceIntent.isPresent()) {
                Log.d(TAG, "Binding to factory reset extension service");
                bindService(serviceIntent.get(), (mIsFtveSdkApiEnabled
                        ? mFtveSdkApiResetServiceConnection : mResetServiceConnection), BIND_AUTO_CREATE);
                mExtensionServiceBound = true;
            } else {
                Log.e(TAG, "Could not find external factory reset service to bind");
            }
        }
    }

    @Override
    public final void onStop() {
        try {
            if (mDialog != null) {
                // Cancelling a dialog that is still held goes through its cancel listener, which
                // broadcasts a cancellation and finishes unless the activity is already finishing.
                // Leaving the screen therefore abandons any pending confirmation.
                mDialog.cancel();
                mDialog = null;
            }
            unbindService(mServiceConnection);
            if (mResetExtensionService != null) {
                Log.d(TAG, "Unbinding from factory reset extension service");
                try {
                    Log.d(TAG, "De-registering listener");
                    // Listeners are deregistered while the handle is still valid, before the
                    // matching unbind further down.
                    mResetExtensionService.deregisterListener(mListener);
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to deregister listener", e);
                }
            }
            if (mIsFtveSdkApiEnabled && mFtveSdkApiFactoryResetService != null) {
                Log.d(TAG, "Unbinding from factory reset extension service");
                try {
                    Log.d(TAG, "De-registering listener");
                    mFtveSdkApiFactoryResetService.deregisterListener(mFtveSdkApiListener);
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to deregister listener", e);
                }
            }
            if (mExtensionServiceBound) {
                // The flag is cleared before unbinding, so a later onStop does not unbind the same
                // connection a second time.
                mExtensionServiceBound = false;
                unbindService(mIsFtveSdkApiEnabled
                        ? mFtveSdkApiResetServiceConnection : mResetServiceConnection);
            }
            super.onStop();
        } catch (Throwable t) {
            Log.e(TAG, "onStop: unexpected exception", t);
        }
    }

    /**
     * Counts down from the auto_timeout value in one-second ticks. Each tick refreshes the dialog
     * text, and when the countdown ends the reset runs. It holds the activity weakly, so a pending
     * timer does not keep a finished activity in memory.
     */
    public static final class ResetTimeout extends CountDownTimer {
        /**
         * Used both as the tick interval and as the divisor that turns milliseconds into the
         * seconds shown.
         */
        public static final long FACTORY_RESET_COUNT_DOWN_TIME_MS = TimeUnit.SECONDS.toMillis(1);
        public final WeakReference<FactoryResetActivity> mActivity;

        public ResetTimeout(FactoryResetActivity activity, int timeout) {
            super(timeout, FACTORY_RESET_COUNT_DOWN_TIME_MS);
            mActivity = new WeakReference<FactoryResetActivity>(activity);
        }

        @Override
        public void onFinish() {
            FactoryResetActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                Log.i(TAG, "ResetTimeout.onFinish: activity already dismissed");
                // Stops the timer when the activity is gone or finishing, so no reset is started.
                cancel();
            } else {
                // Runs without a button press and does not disable the dialog buttons, unlike the
                // confirm handler.
                activity.performFactoryReset();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            FactoryResetActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                Log.i(TAG, "ResetTimeout.onTick: activity already dismissed");
                cancel();
            } else {
                // A null mDialog means the dismiss listener has already run, so the countdown
                // stops and onFinish never fires.
                Dialog dialog = activity.mDialog;
                if (dialog != null) {
                    TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    if (msg == null) {
                        Log.i(TAG, "ResetTimeout.onTick: dialog msg null");
                        cancel();
                    } else {
                        // Integer division shows the remaining time rounded down. For example,
                        // 7400 ms left displays 7.
                        msg.setText(activity.getString(R.string.factory_reset_timer_text, millisUntilFinished / FACTORY_RESET_COUNT_DOWN_TIME_MS));
                    }
                } else {
                    Log.i(TAG, "ResetTimeout.onTick: activity already dismissed");
                    cancel();
                }
            }
        }
    }
}
