/*
 * Lists the USB hard drives reported by a bound registration service and leads the user through
 * two-screen confirmation flows to register (format) or deregister a drive. onStart binds the
 * service found through application metadata. Once connected, the connection fetches the entry
 * list, refreshes the lazily built drive list and registers an events listener, which onStop
 * deregisters before unbinding. Each entry's action intent carries the drive number and a request
 * code; onActionClicked checks the connected drive's state, and onActivityResult routes each
 * screen's result through onConfirmationNextStep. mHddNumToBeOperated and
 * mIsRegistrationInProgress carry the chosen drive and the pending-registration state across these
 * screens, the service callbacks and a 30-second timeout.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.sdk.settings.hdd.ConnectedHddInfo;
import com.amazon.sdk.settings.hdd.HddEntry;
import com.amazon.sdk.settings.hdd.HddId;
import com.amazon.sdk.settings.hdd.IHddEventsListener;
import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Activity for listing and launch HDD actions for connected HDD drives.
 */
public final class UsbHddListActivity extends SettingsLayoutActivity {

    public static final String TAG = Utils.getSafeTag("UsbHddListAct");

    /**
     * Request codes tell onActivityResult which screen a result came from. The first-screen codes
     * are also stored in each action's intent, so onActionClicked can pass them on unchanged.
     */
    private static final int REGISTRATION_CONFIRMATION_REQUEST_CODE = 1;
    private static final int DEREGISTER_CONFIRMATION_REQUEST_CODE = 6;
    private static final int REGISTRATION_CONFIRMATION_SECOND_REQUEST_CODE = 2;
    private static final int DEREGISTER_CONFIRMATION_SECOND_REQUEST_CODE = 7;
    private static final int REGISTRATION_SUCCESS_REQUEST_CODE = 4;
    private static final int REGISTRATION_ERROR_REQUEST_CODE = 5;
    /**
     * Static intents shared by every launch of the follow-up screens. Callers put the current
     * drive number as the hddNum extra before each launch, which replaces any value left from an
     * earlier launch.
     */
    public static final Intent USB_HDD_REGISTRATION_CONFIRMATION_SECOND_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_SECOND");
    public static final Intent USB_HDD_DEREGISTRATION_CONFIRMATION_SECOND_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_SECOND");
    public static final Intent USB_HDD_REGISTRATION_FORMAT_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_PROGRESS");
    public static final Intent USB_HDD_REGISTRATION_SUCCESS_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_COMPLETE");
    public static final Intent USB_HDD_NOT_CONNECTED_ERROR_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.HDD_NOT_CONNECTED_ERROR");
    public static final Intent USB_HDD_REGISTRATION_ERROR_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_ERROR");
    public static final Intent USB_HDD_ALREADY_REGISTERED_ERROR_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.ALREADY_REGISTERED_ERROR");
    public static final Intent USB_HDD_NOT_SUPPORTED_ERROR_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.NOT_SUPPORTED_ERROR");
    public static final Intent USB_HDD_RENAME_INTENT =
            new Intent("com.amazon.tv.settings.device.usbhdd.action.RENAME_HDD");

    /**
     * Milliseconds to wait for a registration callback after registerHdd returns success before
     * the error screen is shown: 30000 ms is 30 seconds.
     */
    private static final int RUNNABLE_POST_DELAY = 30000;

    /**
     * Set in onServiceConnected and reset to null there if the initial fetch or listener
     * registration throws. onResume, onStop, onActionClicked and the layout getter check it for
     * null before use.
     */
    public IHddRegistrationService mService;
    /**
     * Last entry list from the service; it is replaced whole on each refresh and read by the
     * layout getter when it builds the drive headers.
     */
    public List<HddEntry> mHddList = new ArrayList<>();
    /**
     * Set only when the user starts a registration from the list. A success or failure callback, a
     * disconnect, the timeout, a failed registerHdd, a No answer or a non-OK result clears it.
     * Each outcome path checks it first, so only one outcome screen is shown per attempt.
     */
    public boolean mIsRegistrationInProgress;
    /**
     * Created with the looper of the thread that builds the activity, the main thread. It runs
     * both the posted registration callback and the timeout, so they never run at the same time.
     */
    public final Handler mHandler = new Handler();
    /**
     * Timeout task scheduled by the latest successful registerHdd call; hddRegistrationCallback
     * removes it.
     */
    public Runnable mRunnable;
    /**
     * Drive number read from the clicked action's intent. Every later screen and service call in
     * the same flow reuses it.
     */
    public int mHddNumToBeOperated;
    /**
     * Records whether bindService was called, so onStop unbinds only a connection that was made.
     */
    private boolean mIsBound;

    public final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the binder in an AIDL proxy, or returns the local object when the
            // service runs in the same process.
            mService = IHddRegistrationService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");
            try {
                // Entries are fetched before the listener is registered, so the first render
                // doesn't wait for an event. If either call throws, mService goes back to null and
                // later null checks skip the service.
                mHddList = mService.getHddEntries();
                mHddListLayoutGetter.refreshView();
                Log.d(TAG, "Registering listener");
                mService.registerListener(mListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to get list of HDD", e);
                mService = null;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "Disconnected from service");
        }
    };

    public final IHddEventsListener.Stub mListener = new IHddEventsListener.Stub() {

        @Override
        public final void onHddConnected() {
            Log.d(TAG, "Got onConnected callback for USB HDD");
            // Reloads the entries and rebuilds the list whenever the service reports a newly
            // attached drive.
            refreshView();
        }

        @Override
        public final void hddRegistrationCallback(final int status) {
            // Handled on the main thread, where the timeout runnable also runs.
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Status 0 is success here, the same value checked on registerHdd's return;
                    // any other value is treated as failure.
                    if (0 == status) {
                        Log.d(TAG, "Got onSuccess callback for USB HDD Registration");
                        // Reacts only while this activity has a registration pending. Otherwise
                        // the callback just cancels the timeout.
                        if (mIsRegistrationInProgress) {
                            mIsRegistrationInProgress = false;
                            Intent intent = USB_HDD_REGISTRATION_SUCCESS_INTENT;
                            intent.putExtra("hddNum", mHddNumToBeOperated);
                            startActivityForResult(intent, REGISTRATION_SUCCESS_REQUEST_CODE);
                        }
                    } else {
                        Log.d(TAG, "Got onFailure callback for USB HDD Registration; status=" + status);
                        if (mIsRegistrationInProgress) {
                            mIsRegistrationInProgress = false;
                            Intent intent = USB_HDD_REGISTRATION_ERROR_INTENT;
                            intent.putExtra("hddNum", mHddNumToBeOperated);
                            startActivityForResult(intent, REGISTRATION_ERROR_REQUEST_CODE);
                        }
                    }
                    // Cancels the timeout for either outcome, so the timeout can't show a second
                    // error screen after this one.
                    mHandler.removeCallbacks(mRunnable);
                }
            });
        }

        @Override
        public final void onHddDisconnected() {
            Log.d(TAG, "Got onDisconnected callback for USB HDD");
            refreshView();
            // A drive removed during a registration ends the attempt with the not-connected
            // screen. That screen is started without a request code, so onActivityResult does not
            // run for it.
            if (mIsRegistrationInProgress) {
                mIsRegistrationInProgress = false;
                startActivity(USB_HDD_NOT_CONNECTED_ERROR_INTENT);
            }
        }
    };

    public final Layout.LayoutGetter mHddListLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public final Layout get() {
            Resources res = getResources();
            Layout layout = new Layout();

            // Stays null when there is no service or the call fails, and then every entry is shown
            // as not connected.
            ConnectedHddInfo connectedHddInfo = null;
            if (mService != null) {
                try {
                    connectedHddInfo = mService.getConnectedHddInfo();
                }
                catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to get connection status HDD", e);
                }
            }

            for (HddEntry entry : mHddList) {
                Log.d(TAG, "HDD entry: " + entry.toString());

                // Unnamed drives get the prefix string, a space and the drive number as their
                // title; drive 3 becomes the prefix followed by " 3".
                String name = entry.name;
                if (TextUtils.isEmpty(name)) {
                    int hddNum = entry.id.hddNum;
                    name = getString(R.string.usb_hdd_setting_name_prefix_title) + " " + hddNum;
                }

                String title;
                Intent intent;
                // Registered drives offer deregistration and unregistered ones offer registration.
                // The intent stores the drive number and the first-screen request code, which
                // onActionClicked reads back.
                if (entry.isRegistered) {
                    title = getString(R.string.usb_hdd_setting_deregister_title);
                    int hddNum = entry.id.hddNum;
                    intent = new Intent("com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_FIRST");
                    intent.putExtra("hddNum", hddNum);
                    intent.putExtra("requestCode", DEREGISTER_CONFIRMATION_REQUEST_CODE);
                } else {
                    title = getString(R.string.usb_hdd_setting_register_title);
                    int hddNum = entry.id.hddNum;
                    intent = new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_FIRST");
                    intent.putExtra("hddNum", hddNum);
                    intent.putExtra("requestCode", REGISTRATION_CONFIRMATION_REQUEST_CODE);
                }

                String description = getString(
                        entry.isRegistered ? R.string.usb_hdd_setting_registred_status_description
                                : R.string.usb_hdd_setting_unregistred_status_description);

                // An entry counts as connected only if the service reports a connected drive that
                // is registered and has the same drive number.
                boolean isConnected = false;
                if (connectedHddInfo != null && connectedHddInfo.isRegistered &&
                   (connectedHddInfo.id.hddNum == entry.id.hddNum)) {
                    isConnected = true;
                }

                // Two providers for the same entry: screen code 1 feeds the header's details pane
                // and screen code 2 feeds the action's.
                Layout.DetailsProvider details = new UsbHddInfoDetailsProvider(entry, 1, isConnected);
                Layout.DetailsProvider actionDetails = new UsbHddInfoDetailsProvider(entry, 2, isConnected);

                Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "usb_hdd_setting_key");
                builder.title(name);
                builder.description(description);
                Layout.Header.Builder detailsBuilder = (Layout.Header.Builder) builder.detailsPane(details);
                // Overrides the header title on the built header with the per-drive title string,
                // with the drive number formatted into it.
                detailsBuilder.mHeader.mAppearance.mHeaderTitle =
                        getString(R.string.usb_hdd_setting_individual_hdd_title, entry.id.hddNum);

                Layout.Action.Builder actionBuilder = new Layout.Action.Builder(res, -1, intent, "usb_hdd_registration_key");
                actionBuilder.title(title);
                Layout.Action action = ((Layout.Action.Builder) actionBuilder.detailsPane(actionDetails)).mAction;
                Layout.Header header = detailsBuilder.mHeader;
                header.add(action);
                header.mParent = null;
                layout.mChildren.add(header);
            }
            return layout;
        }
    };

    @Override
    public final Layout createLayout() {
        Log.d(TAG, "createLayout()");
        Resources res = getResources();
        Layout layout = new Layout();

        Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "usb_hdd_setting_key");
        getApplicationContext();
        builder.icon(Utils.getDeviceImageId());
        builder.title(R.string.usb_hdd_setting_list_title);
        Layout.Header header = builder.mHeader;
        header.add(mHddListLayoutGetter);
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    @Override
    public final void onStart() {
        Log.d(TAG, "onStart()");
        Optional<Intent> serviceIntentOptional = Utils.getServiceIntentByMetadataKey(getApplicationContext(),
                                                                  "com.amazon.tv.settings.hdd");
        if (serviceIntentOptional.isPresent()) {
            Log.d(TAG, "Binding to external hdd service service");
            bindService(serviceIntentOptional.get(), mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
        else
        {
            Log.e(TAG, "Could not find external hdd service to bind");
        }

        setLeftPaneTitle(R.string.usb_hdd_setting_title);

        super.onStart();
    }

    @Override
    public final void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Refreshes only when a service object from an earlier connection exists; a fresh binding
        // fills the list in onServiceConnected instead.
        if (mService != null) {
            refreshView();
        }
    }

    /**
     * Pulls a fresh entry list and asks the list getter to rebuild. Called from the listener
     * callbacks, from onResume and after a deregistration; it expects mService to be set.
     */
    public final void refreshView() {
        try {
            mHddList = mService.getHddEntries();
            mHddListLayoutGetter.refreshView();
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to refresh", e);
        }
    }

    @Override
    public final void onStop() {
        Log.d(TAG, "onStop()");
        Log.d(TAG, "Deregistering listener");
        try {
            // The service connection is asynchronous and may not be established yet
            if (mService != null) {
                mService.deregisterListener(mListener);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to deregister listener", e);
        }
        Log.d(TAG, "Unbinding from service");
        // Guarded by mIsBound because unbindService throws IllegalArgumentException for a
        // connection that isn't bound.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
        super.onStop();
    }

    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        // Counts each header click under the list's metric key, using the header's own metric
        // name.
        UtilsCallbacks.recordCounterMetric("usbHddListKey", header.mMetricName, getApplicationContext(),
                "yvrymjv6", "f7bg/2/02330400", "usbHddListCounter");
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        UtilsCallbacks.recordCounterMetric("usbHddListKey", action.mMetricName, getApplicationContext(),
                "yvrymjv6", "f7bg/2/02330400", "usbHddListCounter");

        // Only actions with id -2 enter the confirmation flow; other clicks record the metric
        // only.
        if (-2 == action.mActionId) {
            Intent intent = action.mIntent;
            if (null != intent) {
                try {
                    // Both extras default to 0 when absent. Request code 0 matches neither
                    // first-screen code, so it goes through the registration checks. If those
                    // pass, the intent starts with request code 0, which onActivityResult logs as
                    // unhandled.
                    mHddNumToBeOperated = intent.getIntExtra("hddNum", 0);
                    int requestCode = intent.getIntExtra("requestCode", 0);

                    boolean isRegistered = false;
                    boolean isSupported = false;
                    boolean isConnected = false;
                    if (mService == null) {
                        Log.e(TAG, "Service not available for " + action.getTitle());
                        return;
                    }
                    // This is the state of whichever drive is connected, not of the clicked entry;
                    // a null result is treated as no connected drive.
                    ConnectedHddInfo connectedHddinfo = mService.getConnectedHddInfo();
                    if(connectedHddinfo != null) {
                        isSupported = connectedHddinfo.isSupported;
                        isRegistered = connectedHddinfo.isRegistered;
                        isConnected = true;
                    }

                    // Deregistration skips these checks. Registration needs a connected, supported
                    // and unregistered drive, and the first failing condition in that order picks
                    // the error screen. A connected drive that is both unsupported and registered
                    // shows the not-supported screen.
                    if (requestCode != DEREGISTER_CONFIRMATION_REQUEST_CODE && (!isConnected || !isSupported || isRegistered)) {
                        if (!isConnected) {
                            startActivityForResult(USB_HDD_NOT_CONNECTED_ERROR_INTENT,
                                    REGISTRATION_ERROR_REQUEST_CODE);
                        } else if (!isSupported) {
                            startActivityForResult(USB_HDD_NOT_SUPPORTED_ERROR_INTENT,
                                    REGISTRATION_ERROR_REQUEST_CODE);
                        } else if (isRegistered) {
                            startActivityForResult(USB_HDD_ALREADY_REGISTERED_ERROR_INTENT,
                                    REGISTRATION_ERROR_REQUEST_CODE);
                        }
                    } else {
                        // Marks a registration as pending only for the register request code, so a
                        // deregistration leaves the flag false.
                        mIsRegistrationInProgress = requestCode == REGISTRATION_CONFIRMATION_REQUEST_CODE;
                        startActivityForResult(intent, requestCode);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to get connection status HDD",
                            e);
                }
            } else {
                Log.e(TAG, "Null intent for " + action.getTitle());
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each confirmation code maps to a pair of isRegistration and isFirstScreen flags; for
        // example, the second deregister code gives false and false.
        switch (requestCode) {
            case REGISTRATION_CONFIRMATION_REQUEST_CODE:
                onConfirmationNextStep(resultCode, data, true, true);
                break;
            case REGISTRATION_CONFIRMATION_SECOND_REQUEST_CODE:
                onConfirmationNextStep(resultCode, data, true, false);
                break;
            case DEREGISTER_CONFIRMATION_REQUEST_CODE:
                onConfirmationNextStep(resultCode, data, false, true);
                break;
            case DEREGISTER_CONFIRMATION_SECOND_REQUEST_CODE:
                onConfirmationNextStep(resultCode, data, false, false);
                break;
            case REGISTRATION_SUCCESS_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // isProceed true means the user chose to go on and rename the newly registered
                    // drive.
                    boolean proceed = data.getBooleanExtra("isProceed", false);
                    Log.d(TAG, "Result from registration success screen: isProceed=" + proceed);
                    if (proceed) {
                        Intent usbHddRenamingIntent = USB_HDD_RENAME_INTENT;
                        usbHddRenamingIntent.putExtra("hddNum", mHddNumToBeOperated);
                        // SINGLE_TOP with CLEAR_TOP reuses a rename activity already in the task
                        // and clears any activities above it, instead of stacking another copy.
                        usbHddRenamingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(usbHddRenamingIntent);
                    } else {
                        Log.i(TAG, "Registration complete, user chose NOT to rename HDD.");
                        onBackPressed();
                    }
                }
                break;
            case REGISTRATION_ERROR_REQUEST_CODE:
                // Every error screen leads to onBackPressed when it returns, whatever its result
                // code.
                onBackPressed();
                break;
            default:
                Log.e(TAG, "Unhandled requestCode: " + requestCode);
                break;
        }
    }

    /**
     * Advances a two-screen confirmation: a yes on the first screen opens the second, and a yes on
     * the second calls the service. A No or a non-OK result clears mIsRegistrationInProgress, and
     * a No also calls onBackPressed.
     */
    public final void onConfirmationNextStep(int resultCode, Intent data, boolean isRegistration,
                                        boolean isFirstScreen) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isYesPressed = data.getBooleanExtra("isProceed", false);
            if (isYesPressed) {
                if (isRegistration) {
                    // Status starts at 1, a failure value, so a RemoteException from registerHdd
                    // is handled as a failed registration and shows the error screen.
                    int status = 1;
                    if (isFirstScreen) {
                        Log.d(TAG, "User pressed yes in first confirmation screen for Registration");
                        Intent intent = USB_HDD_REGISTRATION_CONFIRMATION_SECOND_INTENT;
                        intent.putExtra("hddNum", mHddNumToBeOperated);
                        startActivityForResult(intent, REGISTRATION_CONFIRMATION_SECOND_REQUEST_CODE);
                    } else {
                        Log.d(TAG, "User pressed yes in second confirmation screen for Registration");
                        try {
                            HddId id = new HddId(mHddNumToBeOperated);
                            status = mService.registerHdd(id);
                            Log.i(TAG, "Registration hddNum=" + mHddNumToBeOperated + ", status=" + status);
                        } catch (RemoteException e) {
                            Log.e(TAG, "Remote exception while trying to register HDD", e);
                        }

                        // On success the format progress screen starts in a new task and a timeout
                        // is scheduled. The outcome screen then comes from
                        // hddRegistrationCallback, onHddDisconnected or the timeout, whichever
                        // first finds mIsRegistrationInProgress still true.
                        if (status == 0) {
                            Intent intent = USB_HDD_REGISTRATION_FORMAT_INTENT;
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("hddNum", mHddNumToBeOperated);
                            startActivity(intent);
                            mRunnable = new Runnable() {
                                @Override
                                public final void run() {
                                    if (mIsRegistrationInProgress) {
                                        Log.d(TAG, "Displaying error because of timeout, no callback received");
                                        mIsRegistrationInProgress = false;
                                        Intent usbHddRegistrationErrorIntent = USB_HDD_REGISTRATION_ERROR_INTENT;
                                        usbHddRegistrationErrorIntent.putExtra("hddNum", mHddNumToBeOperated);
                                        startActivityForResult(usbHddRegistrationErrorIntent, REGISTRATION_ERROR_REQUEST_CODE);
                                    }
                                }
                            };
                            // Runs 30000 ms later unless hddRegistrationCallback removes it first.
                            mHandler.postDelayed(mRunnable, RUNNABLE_POST_DELAY);
                        } else {
                            Log.e(TAG, "Registration not completed successfully. status=" + status);
                            mIsRegistrationInProgress = false;
                            Intent intent = USB_HDD_REGISTRATION_ERROR_INTENT;
                            intent.putExtra("hddNum", mHddNumToBeOperated);
                            startActivityForResult(intent, REGISTRATION_ERROR_REQUEST_CODE);
                        }
                    }
                } else {
                    // Starts at the same failure value as in registration, so a RemoteException
                    // from deregisterHdd counts as failed.
                    int status = 1;
                    if (isFirstScreen) {
                        Log.d(TAG, "User pressed yes in first confirmation screen for Deregistration");
                        Intent intent = USB_HDD_DEREGISTRATION_CONFIRMATION_SECOND_INTENT;
                        intent.putExtra("hddNum", mHddNumToBeOperated);
                        startActivityForResult(intent, DEREGISTER_CONFIRMATION_SECOND_REQUEST_CODE);
                    } else {
                        Log.d(TAG, "User pressed yes in second confirmation screen for Deregistration");
                        try {
                            HddId id = new HddId(mHddNumToBeOperated);
                            status = mService.deregisterHdd(id);
                            Log.i(TAG, "Deregistration hddNum=" + mHddNumToBeOperated + ", status=" + status);
                        } catch (RemoteException e) {
                            Log.e(TAG, "Remote exception while trying to deregister HDD", e);
                        }

                        if (status == 0) {
                            Log.i(TAG, "Deregistration succeeded for hddNum=" + mHddNumToBeOperated +
                                  ",  status=" + status);
                        } else {
                            Log.e(TAG, "Deregistration not completed successfully. status=" + status);
                        }
                        // Deregistration has no outcome screen: both results are only logged, then
                        // the activity goes back and reloads the entry list.
                        onBackPressed();
                        refreshView();
                    }
                }
            } else {
                Log.d(TAG, "User pressed No in Confirmation screen : isRegistration=" + isRegistration +
                        ", isFirstScreen=" + isFirstScreen);
                mIsRegistrationInProgress = false;
                onBackPressed();
            }
        } else {
            // A non-OK result, such as backing out of a screen with RESULT_CANCELED, ends any
            // pending registration without calling onBackPressed.
            mIsRegistrationInProgress = false;
        }
    }

    /**
     * Supplies the details pane fragment for an HDD entry.
     */
    public static final class UsbHddInfoDetailsProvider implements Layout.DetailsProvider {
        /**
         * Entry to show, screen code (1 for the header pane, 2 for the action pane, as set by the
         * layout getter) and the connection flag computed there.
         */
        public final HddEntry mHdd;
        public final int mScreenCode;
        public final boolean mConnectionStatus;

        public UsbHddInfoDetailsProvider(HddEntry hdd, int screenCode, boolean connectionStatus) {
            mHdd = hdd;
            mScreenCode = screenCode;
            mConnectionStatus = connectionStatus;
        }

        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
            // Builds a new details fragment from the stored values on each call.
            return new UsbHddDetailsFragment(mHdd, mScreenCode, mConnectionStatus);
        }
    }
}
