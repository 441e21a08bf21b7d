/*
 * A settings screen for a USB hard drive with a registration entry and a rename entry, where the
 * rename entry is enabled only while a registered drive is connected. onStart binds to an external
 * HDD registration service found by metadata key. Once it connects, a listener is registered whose
 * connect and disconnect callbacks refresh the screen and abort any rename in progress. A rename
 * runs through the static wizard form: validateField builds a unique, length-checked name into
 * mHddNameCurrentValue, submitForm opens a confirmation screen, and onActivityResult sends the
 * name to the service. The static mConnectedAndRegisteredHddNum links the callbacks, the layout
 * getter and the rename flow, and onStop deregisters the listener and unbinds.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.sdk.settings.hdd.ConnectedHddInfo;
import com.amazon.sdk.settings.hdd.HddEntry;
import com.amazon.sdk.settings.hdd.HddId;
import com.amazon.sdk.settings.hdd.IHddEventsListener;
import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.metrics.Metric;
import com.amazon.tv.settings.v2.metrics.Metrics;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UsbHddSettingActivity extends SettingsLayoutActivity {
    public static final String TAG = Utils.getSafeTag("UsbHddSettingAct");
    /**
     * Existing drives that validateField checks for name clashes; the entry whose hddNum equals
     * the current drive's number is skipped.
     */
    public final ArrayList<HddEntry> mHddList = new ArrayList<>();
    /**
     * Application context, set in onStart and used to build the wizard form and to send metrics.
     */
    public static Context mContext;
    /**
     * The explicit component makes this intent resolve to that activity in the settings package
     * rather than by action matching.
     */
    public static final Intent USB_HDD_REGISTRATION_INTENT = new Intent("com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddListActivity").setComponent(new ComponentName("com.amazon.tv.settings.v2", "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddListActivity"));
    /**
     * One shared intent: submitForm writes the newName and hddNum extras into it on each submit,
     * replacing the previous values.
     */
    public static final Intent USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT = new Intent("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_RENAME_CONFIRMATION");
    public static final Intent USB_HDD_NOT_CONNECTED_ERROR_INTENT = new Intent("com.amazon.tv.settings.device.usbhdd.action.HDD_NOT_CONNECTED_ERROR");
    /**
     * The trimmed and de-duplicated name written by validateField, then read by the error message,
     * submitForm and the rename call in onActivityResult.
     */
    public String mHddNameCurrentValue;
    public IHddRegistrationService mService;
    private boolean mIsBound;
    /**
     * Number of the connected, registered drive, where 0 means none; refreshView sets it from the
     * service and a RENAME_HDD intent sets it from its extra.
     */
    public static int mConnectedAndRegisteredHddNum = 0;
    /**
     * These flags record whether the rename form or its confirmation screen is showing, so a
     * disconnect can close the form and show the not-connected error.
     */
    public boolean isRenameFormActive;
    public boolean isRenameConfirmationActive;
    /**
     * The static form and field are recreated in each onStart and cleared in onDestroy only by the
     * instance that owns them.
     */
    public static WizardForm mWizardForm;
    public static WizardField mHddName;
    /**
     * The service calls these methods from another thread, so every UI change is posted with
     * runOnUiThread.
     */
    public final IHddEventsListener.Stub mListener = new IHddEventsListener.Stub() {
        @Override
        public final void hddRegistrationCallback(int hddRegStatus) {
        }

        @Override
        public final void onHddConnected() {
            // A connect event is acted on only while no registered drive is recorded; once a
            // number is set, further connect events do nothing.
            if (UsbHddSettingActivity.mConnectedAndRegisteredHddNum == 0) {
                Log.d(TAG, "Got onConnected callback for USB HDD");
                UsbHddSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
            }
        }

        @Override
        public final void onHddDisconnected() {
            // A disconnect is handled only when a registered drive was recorded; otherwise there
            // is no rename to abort.
            if (UsbHddSettingActivity.mConnectedAndRegisteredHddNum != 0) {
                Log.d(TAG, "Got onDisconnected callback for USB HDD");
                if (UsbHddSettingActivity.this.isRenameFormActive) {
                    Log.d(TAG, "Hiding rename wizard form");
                    UsbHddSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UsbHddSettingActivity.mWizardForm.hideWizard();
                        }
                    });
                }
                UsbHddSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
                // The flags are read here on the callback thread, before the posted runnables run.
                // Clearing them afterwards stops a later disconnect from opening the error screen
                // again.
                if (UsbHddSettingActivity.this.isRenameFormActive || UsbHddSettingActivity.this.isRenameConfirmationActive) {
                    startActivity(UsbHddSettingActivity.USB_HDD_NOT_CONNECTED_ERROR_INTENT);
                }
                UsbHddSettingActivity.this.isRenameFormActive = false;
                UsbHddSettingActivity.this.isRenameConfirmationActive = false;
            }
        }
    };
    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Callbacks that come in through this connection run on the main thread, so
            // refreshView below can update the layout directly.
            UsbHddSettingActivity.this.mService = IHddRegistrationService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");
            try {
                Log.d(TAG, "Registering listener");
                UsbHddSettingActivity.this.mService.registerListener(UsbHddSettingActivity.this.mListener);
                refreshView();
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to add listener", e);
                // With mService null, getConnectedAndRegisteredHddNum returns 0 and the rename
                // action stays disabled.
                UsbHddSettingActivity.this.mService = null;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // mService and mIsBound are left as they are here; onStop still deregisters and
            // unbinds.
            Log.d(TAG, "Disconnected from service");
        }
    };
    /**
     * Builds the single rename action with id 2; refreshView asks it to rebuild so that its
     * enabled state is evaluated again.
     */
    public final Layout.LayoutGetter mRenameLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Resources res = UsbHddSettingActivity.this.getResources();
            Layout renameLayout = new Layout();
            Layout.Action.Builder builder = (Layout.Action.Builder) new Layout.Action.Builder(-1, res, "usb_hdd_name_change_key")
                    .id(2).title(R.string.usb_hdd_setting_name_change_title).detailsPane(R.string.usb_hdd_setting_name_change_details);
            builder.enabled(UsbHddSettingActivity.this.mIsRenameEnabledBooleanGetter, true, true);
            renameLayout.add(builder.mAction);
            return renameLayout;
        }
    };
    /**
     * True for any nonzero drive number, so the rename action is enabled only when refreshView or
     * a RENAME_HDD intent has recorded a drive.
     */
    public final Layout.BooleanGetter mIsRenameEnabledBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            return UsbHddSettingActivity.mConnectedAndRegisteredHddNum != 0;
        }
    };
    public final WizardListener renameWizardListener = new WizardListener() {
        @Override
        public final String getValidateErrorMessage(WizardField field) {
            // An empty name gets the naming error. Any other rejected name is taken to be too
            // long, and the message includes the limit that applies.
            if (UsbHddSettingActivity.this.mHddNameCurrentValue.isEmpty()) {
                return UsbHddSettingActivity.this.getString(R.string.usb_hdd_naming_error_message);
            }
            // Fall back to a limit of 128 when the service is unavailable
            int hddNameLimit = 128;
            IHddRegistrationService service = UsbHddSettingActivity.this.mService;
            if (service != null) {
                try {
                    hddNameLimit = service.getHddNameLimit();
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to get connected Hdd info", e);
                    hddNameLimit = 128;
                }
            }
            return UsbHddSettingActivity.this.getString(R.string.usb_hdd_naming_limit_exceeded_error_message, hddNameLimit);
        }

        @Override
        public final boolean submitForm() {
            // The flags move from the form to the confirmation screen so that a disconnect now
            // shows the error screen instead of hiding the form.
            UsbHddSettingActivity.this.isRenameFormActive = false;
            UsbHddSettingActivity.this.isRenameConfirmationActive = true;
            UsbHddSettingActivity.USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT.putExtra("newName", UsbHddSettingActivity.this.mHddNameCurrentValue);
            UsbHddSettingActivity.USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT.putExtra("hddNum", UsbHddSettingActivity.mConnectedAndRegisteredHddNum);
            // -1 is RESULT_OK. Request code 1 is the case that onActivityResult handles.
            UsbHddSettingActivity.this.setResult(-1, UsbHddSettingActivity.USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT);
            UsbHddSettingActivity.this.startActivityForResult(UsbHddSettingActivity.USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT, 1);
            return true;
        }

        @Override
        public final void cancelForm() {
            UsbHddSettingActivity.this.isRenameFormActive = false;
            // Cancelling clears the field so the next time the form opens it starts empty.
            UsbHddSettingActivity.mHddName.setValue("");
        }

        @Override
        public final boolean validateField(WizardField field) {
            // Example: input " Drive " trims to "Drive". If other drives are named "Drive" and
            // "Drive (1)", both start with "Drive" and are collected. The loop tries "Drive (1)",
            // which is taken, then "Drive (2)", which is free.
            String hddName = UsbHddSettingActivity.mHddName.getCurrentValue().trim();
            String uniqueHddName = hddName;
            if (!hddName.isEmpty()) {
                List<String> existingHddNames = new ArrayList<>();
                // This asks the service for the current drive number instead of using the static
                // field, and gets 0 when the service is not bound.
                int currentHddNum = UsbHddSettingActivity.this.getConnectedAndRegisteredHddNum();
                for (HddEntry existingHdd : UsbHddSettingActivity.this.mHddList) {
                    String existingHddName = existingHdd.name;
                    // Only names starting with the typed text can equal it or one of its " (n)"
                    // forms, so the check keeps just those.
                    if (existingHdd.id.hddNum != currentHddNum && existingHddName != null && existingHddName.startsWith(hddName)) {
                        existingHddNames.add(existingHddName);
                    }
                }
                // Append " (n)" until the name no longer clashes with another HDD's name
                int idx = 1;
                while (existingHddNames.contains(uniqueHddName)) {
                    uniqueHddName = hddName + " (" + idx + ")";
                    idx++;
                }
            }
            // The value is stored even when it fails validation, so getValidateErrorMessage can
            // tell an empty name from one that is too long.
            UsbHddSettingActivity.this.mHddNameCurrentValue = uniqueHddName;
            if (UsbHddSettingActivity.this.mHddNameCurrentValue.isEmpty()) {
                return false;
            }
            // The limit is fetched again on every validation, with the same fallback of 128 as the
            // error message.
            int hddNameLimit = 128;
            IHddRegistrationService service = UsbHddSettingActivity.this.mService;
            if (service != null) {
                try {
                    hddNameLimit = service.getHddNameLimit();
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while trying to get connected Hdd info", e);
                    hddNameLimit = 128;
                }
            }
            // The length includes any suffix. With a limit of 128, a 126-character name that
            // clashes becomes 130 characters with " (1)" and is rejected.
            return UsbHddSettingActivity.this.mHddNameCurrentValue.length() <= hddNameLimit;
        }

        // Returning null for both submit-error methods means submitting never reports an error of
        // its own.
        @Override
        public final String getSubmitErrorMessage() {
            return null;
        }

        @Override
        public final WizardField getSubmitErrorField() {
            return null;
        }
    };

    @Override
    public final Layout createLayout() {
        Log.d(TAG, "createLayout()");
        Resources res = getResources();
        Layout layout = new Layout();
        Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res, "usb_hdd_setting_key");
        headerBuilder.icon(Utils.getDeviceImageId());
        headerBuilder.title(R.string.usb_hdd_setting_title);
        // Action id 1 opens the registration list in onActionClicked. The rename entry is added as
        // a getter so it can be rebuilt without rebuilding the header.
        Layout.Action registrationAction = ((Layout.Action.Builder) new Layout.Action.Builder(-1, res, "usb_hdd_registration_key")
                .id(1).title(R.string.usb_hdd_setting_registration_title).detailsPane(R.string.usb_hdd_setting_registration_details)).mAction;
        Layout.Header header = headerBuilder.mHeader;
        header.add(registrationAction);
        header.add(this.mRenameLayoutGetter);
        // The header goes into the layout as a top-level child with no parent.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    public final void refreshView() {
        // The static number must be updated before the rebuild, because the rename action's
        // enabled getter reads it.
        mConnectedAndRegisteredHddNum = getConnectedAndRegisteredHddNum();
        this.mRenameLayoutGetter.refreshView();
    }

    /**
     * Returns the registered drive's hddNum, or 0 when there is no service, no connected drive,
     * the drive is unregistered, or the remote call fails.
     */
    public final int getConnectedAndRegisteredHddNum() {
        Log.d(TAG, "Getting HDD number for connected and registered HDD");
        if (this.mService == null) {
            return 0;
        }
        try {
            // Needs a bound mService; without one, 0 is returned above.
            ConnectedHddInfo connectedHddInfo = this.mService.getConnectedHddInfo();
            return (connectedHddInfo == null || !connectedHddInfo.isRegistered) ? 0 : connectedHddInfo.id.hddNum;
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to get connected Hdd info", e);
            return 0;
        }
    }

    @Override
    public final void onStart() {
        Log.d(TAG, "onStart()");
        // The service is found through a metadata key. If none is found, mService stays null and
        // all service-backed values fall back to 0 or 128.
        Optional<Intent> serviceIntent = Utils.getServiceIntentByMetadataKey(getApplicationContext(), "com.amazon.tv.settings.hdd");
        if (serviceIntent.isPresent()) {
            Log.d(TAG, "Binding to external hdd service service");
            // Flag 1 is Context.BIND_AUTO_CREATE. The result is kept so that onStop unbinds only
            // after a bind succeeded.
            this.mIsBound = bindService(serviceIntent.get(), this.mConnection, 1);
        } else {
            Log.e(TAG, "Could not find external hdd service to bind");
        }
        mContext = getApplicationContext();
        // The form is attached to the window's root view. The listener is set before the first
        // field, so validation and submit calls reach renameWizardListener.
        mWizardForm = new WizardForm((ViewGroup) findViewById(android.R.id.content).getRootView(), mContext);
        mHddName = new WizardField(0, null);
        mHddName.setLabel(getString(R.string.usb_hdd_registration_rename_label));
        mHddName.setHint(getString(R.string.usb_hdd_registration_rename_label));
        mHddName.setAllowEmpty();
        mWizardForm.mWizardListener = this.renameWizardListener;
        mWizardForm.setFirstField(mHddName);
        super.onStart();
        // The launch intent is handled after super.onStart, so a RENAME_HDD action can open the
        // form on a started activity.
        handleIntent(getIntent());
    }

    public final void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.i(TAG, "Cannot perform the action, intent or action is null");
            return;
        }
        Log.d(TAG, "handleIntent() with action: " + intent.getAction());
        if ("com.amazon.tv.settings.device.usbhdd.action.RENAME_HDD".equals(intent.getAction())) {
            // A rename started by intent uses the drive number from the extra, or 0 if it is
            // missing, and replaces the value taken from the service.
            mConnectedAndRegisteredHddNum = intent.getIntExtra("hddNum", 0);
            Log.d(TAG, "Rename started using intent, mConnectedAndRegisteredHddNum=" + mConnectedAndRegisteredHddNum);
            // The form opens 200 ms later. The null check covers onDestroy clearing the static
            // form before the delay runs out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (UsbHddSettingActivity.mWizardForm == null) {
                        return;
                    }
                    UsbHddSettingActivity.this.isRenameFormActive = true;
                    UsbHddSettingActivity.mWizardForm.showWizard();
                }
            }, 200);
            // Clearing the activity intent's action stops the next onStart from starting the
            // rename again.
            getIntent().setAction("");
        }
    }

    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        Metrics.sendMetricsToProviders(new String[]{"usbHddSettingKey", header.mMetricName}, mContext, Metric.newBuilder("yvrymjv6", "093g/2/02330400").setActionName("usbHddSettingCounter").build());
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        Metrics.sendMetricsToProviders(new String[]{"usbHddSettingKey", action.mMetricName}, mContext, Metric.newBuilder("yvrymjv6", "093g/2/02330400").setActionName("usbHddSettingCounter").build());
        // The ids match the ones given in createLayout (1) and mRenameLayoutGetter (2).
        switch (action.mActionId) {
            case 1:
                startActivity(USB_HDD_REGISTRATION_INTENT);
                return;
            case 2:
                this.isRenameFormActive = true;
                mWizardForm.showWizard();
                return;
            default:
                Log.e(TAG, "Unhandled actionId=" + action.mActionId);
                return;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes only from submitForm. A result other than RESULT_OK leaves the form
        // closed.
        switch (requestCode) {
            case 1:
                this.isRenameConfirmationActive = false;
                if (resultCode == -1) {
                    boolean shouldContinueRename = data.getBooleanExtra("isProceed", false);
                    Log.d(TAG, "Result from Rename confirmation screen: shouldContinueRename=" + shouldContinueRename);
                    if (shouldContinueRename) {
                        if (this.mService == null) {
                            Log.e(TAG, "Service not connected, cannot set HDD name");
                            return;
                        }
                        // The status starts at 1, so a failed remote call counts as a failed
                        // rename, and only 0 from setHddName means success. The field is cleared
                        // only after the call returns.
                        int operationStatus = 1;
                        try {
                            operationStatus = this.mService.setHddName(new HddId(mConnectedAndRegisteredHddNum), this.mHddNameCurrentValue);
                            Log.i(TAG, "Rename hddNum=" + mConnectedAndRegisteredHddNum + ", hddName=" + this.mHddNameCurrentValue + ", status=" + operationStatus);
                            mHddName.setValue("");
                        } catch (RemoteException e) {
                            Log.e(TAG, "Remote exception while trying to set HDD name", e);
                        }
                        if (operationStatus != 0) {
                            Log.e(TAG, "Renaming not completed successfully. status=" + operationStatus);
                            return;
                        }
                        return;
                    }
                    Log.d(TAG, "User pressed no in Rename confirmation screen.");
                    this.isRenameConfirmationActive = false;
                    // If the user declines, the rename form opens again after 200 ms so a
                    // different name can be entered.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (UsbHddSettingActivity.mWizardForm == null) {
                                return;
                            }
                            UsbHddSettingActivity.this.isRenameFormActive = true;
                            UsbHddSettingActivity.mWizardForm.showWizard();
                        }
                    }, 200);
                    return;
                }
                return;
            default:
                Log.e(TAG, "Unhandled requestCode: " + requestCode);
                return;
        }
    }

    @Override
    public final void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // The screen is refreshed only when the service is already bound; otherwise
        // onServiceConnected refreshes it once the binding completes.
        if (this.mService != null) {
            refreshView();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        // A rename request sent to the running activity goes through the same handling as the
        // launch intent.
        handleIntent(intent);
    }

    @Override
    public final void onDestroy() {
        // Drops the static form only if it still belongs to this instance.
        if (mWizardForm != null && mWizardForm.mWizardListener == this.renameWizardListener) {
            mWizardForm = null;
            mHddName = null;
        }
        super.onDestroy();
    }

    /**
     * The listener is deregistered before unbinding, while mService can still be reached. mService
     * itself is not cleared, so a later onResume still refreshes with it.
     */
    @Override
    public final void onStop() {
        Log.d(TAG, "onStop()");
        try {
            if (this.mService != null) {
                this.mService.deregisterListener(this.mListener);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to deregister listener", e);
        }
        if (this.mIsBound) {
            Log.d(TAG, "Unbinding from service");
            unbindService(this.mConnection);
            this.mIsBound = false;
        }
        super.onStop();
    }
}
