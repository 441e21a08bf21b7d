/*
 * Lists the external USB hard drives reported by a bound settings service and walks the user
 * through registering or deregistering one. onStart binds the service; onServiceConnected loads
 * the drive list, which mHddListLayoutGetter renders as one header per drive, and subscribes
 * mListener for drive events. A click runs onActionClicked, which checks the drive's state and
 * opens a chain of confirmation screens. Their results return through onActivityResult into
 * onConfirmationNextStep. mIsRegistrationInProgress and mHddNumToBeOperated carry one operation
 * across the screens, the service callbacks and the 30 second timeout.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firetvsettingsextensions.externalhdd.ConnectedHddInfo;
import com.amazon.firetvsettingsextensions.externalhdd.HddId;
import com.amazon.firetvsettingsextensions.externalhdd.HddInfo;
import com.amazon.firetvsettingsextensions.externalhdd.HddOperationStatus;
import com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService;
import com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UsbHddListActivity extends SettingsLayoutActivity {
    public static final String TAG = Utils.getSafeTag("UsbHddListAct");
    /**
     * These Intent constants are static and shared by every instance, so each putExtra("hddNum",
     * ...) on them replaces the value written by the previous operation on the same object.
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
     * Last list returned by getHddEntries; refreshView replaces it on a background thread and
     * isAlreadyRegistered also replaces it.
     */
    public List<HddInfo> mHddList = new ArrayList<>();
    /**
     * Set only when the first registration screen is launched. Whichever of onSuccess, onFailure,
     * onDisconnected or the timeout runs first clears it, so exactly one of them shows a result
     * screen.
     */
    public boolean mIsRegistrationInProgress;
    /**
     * Drive number read from the clicked action's "hddNum" extra; later screens and the register
     * and deregister calls use it.
     */
    public int mHddNumToBeOperated;
    /**
     * Null until onServiceConnected runs, and reset to null if listener registration fails there.
     */
    public IExternalHddSettingsService mService;
    private boolean mBound;
    public final Layout.LayoutGetter mHddListLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources res = getResources();
            final Layout layout = new Layout();

            // Builds one header per drive, each with a single register or deregister action. For
            // example, an unregistered drive with an empty name and hddNum 3 gets the title prefix
            // string + " 3", request code 1 and the REGISTRATION_CONFIRMATION_FIRST intent.
            for (HddInfo hdd : mHddList) {
                Log.d(TAG, "HDD entry: " + hdd.toString());
                String hddName = TextUtils.isEmpty(hdd.getName()) ?
                        getString(R.string.usb_hdd_setting_name_prefix_title) + " " +
                                hdd.getId().getHddNum() :
                        hdd.getName();

                String hddRegistrationStatusTitle = hdd.isRegistered() ?
                        getString(R.string.usb_hdd_setting_deregister_title) :
                        getString(R.string.usb_hdd_setting_register_title);
                int requestCode;
                Intent hddRegistrationIntent;
                // The request code travels inside the intent so onActionClicked can start it with
                // the matching code: 6 for deregistration, 1 for registration.
                if (hdd.isRegistered()) {
                    requestCode = 6;
                    hddRegistrationIntent =
                            new Intent("com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_FIRST");
                } else {
                    requestCode = 1;
                    hddRegistrationIntent =
                            new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_FIRST");
                }
                hddRegistrationIntent
                        .putExtra("hddNum", hdd.getId().getHddNum())
                        .putExtra("requestCode", requestCode);
                String headerDescription = hdd.isRegistered() ?
                        getString(R.string.usb_hdd_setting_registred_status_description) :
                        getString(R.string.usb_hdd_setting_unregistred_status_description);
                // Screen code 1 is used for the header's details pane and 2 for the action's, so
                // the two panes can show different content for the same drive.
                final Layout.DetailsProvider regStatusDetailsProvider = new HddDetailsProvider(hdd, 1);
                final Layout.DetailsProvider hddNumDetailsProvider = new HddDetailsProvider(hdd, 2);
                final Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res, "usb_hdd_setting_key");
                headerBuilder.title(hddName);
                headerBuilder.description(headerDescription);
                final Layout.Header.Builder detailsHeaderBuilder =
                        (Layout.Header.Builder) headerBuilder.detailsPane(regStatusDetailsProvider);
                // The details pane header uses the numbered per-drive title, even when the list
                // row shows a user-given name.
                detailsHeaderBuilder.mHeader.mAppearance.mHeaderTitle =
                        getString(R.string.usb_hdd_setting_individual_hdd_title, hdd.getId().getHddNum());
                final Layout.Action.Builder actionBuilder =
                        new Layout.Action.Builder(res, -1, hddRegistrationIntent, "usb_hdd_registration_key");
                actionBuilder.title(hddRegistrationStatusTitle);
                final Layout.Action actionState =
                        ((Layout.Action.Builder) actionBuilder.detailsPane(hddNumDetailsProvider)).mAction;
                final Layout.Header hdrHddN = detailsHeaderBuilder.mHeader;
                // Add child to header
                hdrHddN.add(actionState);
                hdrHddN.mParent = null;
                layout.mChildren.add(hdrHddN);
            }
            return layout;
        }
    };

    /**
     * The service calls these on a binder thread; none of them checks which drive an event
     * concerns.
     */
    public final IHddEventsListener.Stub mListener = new IHddEventsListener.Stub() {
        @Override
        public void onConnected() throws RemoteException {
            Log.d(TAG, "Got onConnected callback for USB HDD");
            refreshView();
        }

        @Override
        public void onDisconnected() throws RemoteException {
            Log.d(TAG, "Got onDisconnected callback for USB HDD");
            refreshView();
            if (mIsRegistrationInProgress) {
                mIsRegistrationInProgress = false;
                startActivity(USB_HDD_NOT_CONNECTED_ERROR_INTENT);
            }
        }

        @Override
        public void onSuccess() throws RemoteException {
            Log.d(TAG, "Got onSuccess callback for USB HDD Registration");
            // Handled on the main thread, where RegistrationTimeoutRunnable also runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsRegistrationInProgress) {
                        mIsRegistrationInProgress = false;
                        Intent intent = USB_HDD_REGISTRATION_SUCCESS_INTENT;
                        intent.putExtra("hddNum", mHddNumToBeOperated);
                        startActivityForResult(intent, 4);
                    }
                }
            });
        }

        @Override
        public void onFailure(HddOperationStatus status) throws RemoteException {
            Log.d(TAG, "Got onFailure callback for USB HDD Registration; status=" + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsRegistrationInProgress) {
                        mIsRegistrationInProgress = false;
                        USB_HDD_REGISTRATION_ERROR_INTENT.putExtra("hddNum", mHddNumToBeOperated);
                        startActivityForResult(USB_HDD_REGISTRATION_ERROR_INTENT, 5);
                    }
                }
            });
        }
    };

    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "Disconnected from service");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IExternalHddSettingsService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");

            try {
                Log.d(TAG, "Registering listener");
                mService.registerListener(TAG, mListener);
                refreshView();
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to register HddEventsListener on ExternalHddSettingsService", e);
                mService = null;
            }
        }
    };

    @Override
    public final void onStart() {
        Log.d(TAG, "onStart()");
        if (Utils.isFtveSdkApiEnabled(this)){
            Intent intent = new Intent(this, com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddListActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
        // The service is located through a metadata key instead of a fixed component. If no
        // service is found, nothing is bound and mService stays null.
        Optional<Intent> externalHddSettingsIntent = Utils.getServiceIntentByMetadataKey(this.getApplicationContext(), "com.amazon.tv.settings.externalhdd");
        if (externalHddSettingsIntent.isPresent()) {
            Log.d(TAG, "Binding to external hdd service service");
            bindService(externalHddSettingsIntent.get(), mConnection, BIND_AUTO_CREATE);
            mBound = true;
        } else {
            Log.e(TAG, "Could not find external hdd service to bind");
        }

        setLeftPaneTitle(R.string.usb_hdd_setting_title);
        super.onStart();
    }

    @Override
    public final void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // The first refresh comes from onServiceConnected, so only a resume after binding
        // refreshes here.
        if (mService != null) {
            refreshView();
        }
    }

    @Override
    public final void onStop() {
        Log.d(TAG, "onStop()");

        Log.d(TAG, "Deregistering listener");
        try {
            // The listener is removed by the same TAG key that registerListener used.
            if (mService != null) {
                mService.deregisterListener(TAG);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to deregister listener", e);
        }
        if (mBound) {
            mBound = false;
            Log.d(TAG, "Unbinding from service");
            unbindService(mConnection);
        }

        super.onStop();
    }

    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        UtilsCallbacks.recordCounterMetric("usbHddListKey", header.mMetricName, getApplicationContext(),
                "yvrymjv6", "f7bg/2/02330400", "usbHddListCounter");
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        UtilsCallbacks.recordCounterMetric("usbHddListKey", action.mMetricName, getApplicationContext(),
                "yvrymjv6", "f7bg/2/02330400", "usbHddListCounter");
        if (-2 == action.mActionId) {
            Intent intent = action.mIntent;
            if (intent != null) {
                try {
                    mHddNumToBeOperated = intent.getIntExtra("hddNum", 0);
                    int requestCode = intent.getIntExtra("requestCode", 0);
                    if (mService == null) {
                        Log.e(TAG, "Service not available for " + action.getTitle());
                        return;
                    }
                    // This call also replaces mHddList with fresh entries from the service.
                    boolean isAlreadyRegistered = isAlreadyRegistered();
                    ConnectedHddInfo connectedHddInfo = mService.getConnectedHddInfo();
                    boolean isHddConnected = connectedHddInfo.isConnected();
                    boolean isHddSupported = connectedHddInfo.isSupported();
                    // Deregistration is always allowed; registration needs a connected, supported, unregistered HDD
                    if ((6 == requestCode) ||
                            (isHddConnected && isHddSupported && !isAlreadyRegistered)) {
                        // Only a registration (code 1) marks an operation in progress;
                        // deregistration never arms the callbacks or the timeout.
                        mIsRegistrationInProgress = 1 == requestCode;
                        //Obtain result from registration
                        startActivityForResult(intent, requestCode);
                    } else {
                        if (!isHddConnected) {
                            startActivityForResult(USB_HDD_NOT_CONNECTED_ERROR_INTENT, 5);
                        } else if (!isHddSupported) {
                            startActivityForResult(USB_HDD_NOT_SUPPORTED_ERROR_INTENT, 5);
                        } else if (isAlreadyRegistered) {
                            startActivityForResult(USB_HDD_ALREADY_REGISTERED_ERROR_INTENT, 5);
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to get connection status HDD", e);
                }
            } else {
                Log.e(TAG, "Null intent for " + action.getTitle());
            }
        }
    }

    @Override
    public final Layout createLayout() {
        Log.d(TAG, "createLayout()");
        Resources res = getResources();
        Layout layout = new Layout();
        Layout.Header.Builder listHeaderBuilder = new Layout.Header.Builder(-1, res, "usb_hdd_setting_key");
        listHeaderBuilder.icon(Utils.getDeviceImageId());
        listHeaderBuilder.title(R.string.usb_hdd_setting_list_title);
        Layout.Header listHeader = listHeaderBuilder.mHeader;
        listHeader.add(mHddListLayoutGetter);
        listHeader.mParent = null;
        layout.mChildren.add(listHeader);
        return layout;
    }

    //API to check if the HDD is already registered.
    public final boolean isAlreadyRegistered() {
        try {
            mHddList = mService.getHddEntries();
            for (HddInfo hdd : mHddList) {
                if (hdd.isConnected() && hdd.isRegistered()) {
                    Log.e(TAG, "The connected Hdd is already registered with HddNumber=" + hdd.getId().getHddNum());
                    return true;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying get HDD details", e);
        }
        return false;
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // first registration confirmation
                onConfirmationNextStep(resultCode, data, true, true);
                break;
            case 2: // second registration confirmation
                onConfirmationNextStep(resultCode, data, true, false);
                break;
            case 4: // registration success prompt
                // A success screen closed without RESULT_OK does nothing, so the user stays where
                // they are.
                if ( resultCode == Activity.RESULT_OK) {
                    boolean isProceed = data.getBooleanExtra("isProceed", false);
                    Log.d(TAG, "Result from registration success screen: isProceed=" + isProceed);
                    if (isProceed) {
                        USB_HDD_RENAME_INTENT.putExtra("hddNum", mHddNumToBeOperated);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing rename activity in the task
                        // instead of stacking a new one.
                        USB_HDD_RENAME_INTENT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(USB_HDD_RENAME_INTENT);
                    } else {
                        Log.i(TAG, "Registration complete, user chose NOT to rename HDD.");
                        onBackPressed();
                    }
                }
                break;
            case 5: // error screen
                onBackPressed();
                break;
            case 6: // first deregistration confirmation
                onConfirmationNextStep(resultCode, data, false, true);
                break;
            case 7: // second deregistration confirmation
                onConfirmationNextStep(resultCode, data, false, false);
                break;
            default:
                Log.e(TAG, "Unhandled requestCode: " +requestCode);
        }
    }

    /**
     * @param resultCode - Return code of the confirmation screen
     * @param data - Data Intent having extras
     * @param isRegistered - True - When registration, false - When Deregistration
     * @param firstConfirmationScreen
     *            True - This corresponds to 1st screen with HDD options
     *            False - This corresponds to 2nd screen that warns about data loss etc.,
     *            Yes from first screen goes to second screen and Yes from Second screen starts the request.
     */
     public final void onConfirmationNextStep(int resultCode, Intent data, boolean isRegistered, boolean firstConfirmationScreen) {
         if (resultCode == Activity.RESULT_OK) {
             boolean isProceed = data.getBooleanExtra("isProceed", false);
             if (isProceed) {
                 // operationStatus starts as FAILURE, so a RemoteException from the service
                 // follows the failure branch.
                 HddOperationStatus successStatus = HddOperationStatus.SUCCESS,
                         operationStatus = HddOperationStatus.FAILURE;
                 if (isRegistered) {
                     if (firstConfirmationScreen) {
                         Log.d(TAG, "User pressed yes in first confirmation screen for Registration");
                         USB_HDD_REGISTRATION_CONFIRMATION_SECOND_INTENT.putExtra("hddNum", mHddNumToBeOperated);
                         startActivityForResult(USB_HDD_REGISTRATION_CONFIRMATION_SECOND_INTENT, 2);
                     } else {
                         Log.d(TAG, "User pressed yes in second confirmation screen for Registration");
                         try {
                             HddId hddId = new HddId();
                             hddId.setHddNum(mHddNumToBeOperated);
                             operationStatus = mService.registerHdd(hddId);
                             Log.i(TAG, "Registration hddNum=" + mHddNumToBeOperated + ", status=" + operationStatus);
                         } catch (RemoteException e) {
                             Log.e(TAG, "Remote exception while trying to register HDD", e);
                         }

                         if (successStatus == operationStatus) {
                             // The format screen is started without a result code; the outcome
                             // arrives later through mListener or RegistrationTimeoutRunnable.
                             USB_HDD_REGISTRATION_FORMAT_INTENT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                             USB_HDD_REGISTRATION_FORMAT_INTENT.putExtra("hddNum", mHddNumToBeOperated);
                             startActivity(USB_HDD_REGISTRATION_FORMAT_INTENT);
                             // 30*1000 = 30000 ms. The Handler is created on the thread running
                             // onActivityResult, so the timeout check runs on that thread's
                             // looper.
                             new Handler().postDelayed(new RegistrationTimeoutRunnable(this), 30*1000);
                         } else {
                             Log.e(TAG, "Registration not completed successfully. status=" + operationStatus);
                             mIsRegistrationInProgress = false;
                             USB_HDD_REGISTRATION_ERROR_INTENT.putExtra("hddNum", mHddNumToBeOperated);
                             startActivityForResult(USB_HDD_REGISTRATION_ERROR_INTENT, 5);
                         }
                     }
                 } else {
                     if (firstConfirmationScreen) {
                         Log.d(TAG, "User pressed yes in first confirmation screen for Deregistration");
                         USB_HDD_DEREGISTRATION_CONFIRMATION_SECOND_INTENT.putExtra("hddNum", mHddNumToBeOperated);
                         startActivityForResult(USB_HDD_DEREGISTRATION_CONFIRMATION_SECOND_INTENT, 7);
                     } else {
                         Log.d(TAG, "User pressed yes in second confirmation screen for Deregistration");
                         try {
                             HddId hddId = new HddId();
                             hddId.setHddNum(mHddNumToBeOperated);
                             operationStatus = mService.deregisterHdd(hddId);
                             Log.i(TAG, "Deregistration hddNum=" + mHddNumToBeOperated + ", status=" + operationStatus);
                         } catch (RemoteException e) {
                             Log.e(TAG, "Remote exception while trying to deregister HDD", e);
                         }
                         if (operationStatus == successStatus) {
                             Log.i(TAG, "Deregistration succeeded for hddNum=" + mHddNumToBeOperated + ",  status=" + operationStatus);
                         } else {
                             Log.e(TAG, "Deregistration not completed successfully. status=" + operationStatus);
                         }
                         // Deregistration goes back and reloads the list whether or not the
                         // service reported success.
                         onBackPressed();
                         refreshView();
                     }
                 }
             } else {
                 Log.d(TAG, "User pressed No in Confirmation screen : isRegistration=" + isRegistered +
                         ", isFirstScreen=" + firstConfirmationScreen);
                 // A "No" on any confirmation screen ends the flow and clears the flag, so a
                 // pending timeout or callback shows nothing.
                 mIsRegistrationInProgress = false;
                 onBackPressed();
             }
         } else {
             mIsRegistrationInProgress = false;
         }
    }

    // Fetch HDD entries on a background thread, then refresh the list on the UI thread
    public final void refreshView() {
        // getHddEntries is a binder call, so it runs off the UI thread. If it throws, mHddList
        // keeps its previous value and the view is still refreshed from that.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHddList = mService.getHddEntries();
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to refresh", e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHddListLayoutGetter.refreshView();
                    }
                });
            }
        }).start();
    }
}
