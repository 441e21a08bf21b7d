/*
 * Drives the USB hard drive settings screen: it binds to an external HDD settings service on
 * start, registers a listener for connect and disconnect events, and keeps a static number for the
 * first drive found that is both connected and registered, where 0 means none. That number enables
 * the rename entry and is sent along with a rename. Renaming runs through a wizard text form whose
 * validator trims the name, adds a " (n)" suffix when a disconnected drive already uses it, and
 * checks a locale-based length limit. Submitting opens a confirmation screen, and its result calls
 * the service to set the name. Listener removal and unbinding happen in onStop.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firetvsettingsextensions.externalhdd.HddId;
import com.amazon.firetvsettingsextensions.externalhdd.HddInfo;
import com.amazon.firetvsettingsextensions.externalhdd.HddOperationStatus;
import com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService;
import com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class UsbHddSettingActivity extends SettingsLayoutActivity {

    public static final String TAG = Utils.getSafeTag("UsbHddSettingAct");

    /**
     * Application context, set in every onStart and used when recording metrics; being static, it
     * is shared by all instances.
     */
    public static Context mContext;

    public static final Intent USB_HDD_REGISTRATION_INTENT = new Intent(
            "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddListActivity")
            .setComponent(new ComponentName("com.amazon.tv.settings.v2",
                    "com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddListActivity"));

    /**
     * Shared static intent: submitForm writes the newName and hddNum extras into it before each
     * launch, so every launch overwrites the previous extras.
     */
    public static final Intent USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT = new Intent(
            "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_RENAME_CONFIRMATION");

    /**
     * Started from the disconnect callback when the drive goes away while the rename form or its
     * confirmation screen is open.
     */
    public static final Intent USB_HDD_NOT_CONNECTED_ERROR_INTENT = new Intent(
            "com.amazon.tv.settings.device.usbhdd.action.HDD_NOT_CONNECTED_ERROR");

    /**
     * Rebuilt in each onStart against the current window; mHddName is its only field and holds the
     * name being typed.
     */
    public static WizardForm mWizardForm;

    public static WizardField mHddName;

    // Reflects the current value of the name while the HDD Name WizardField is changing
    public String mHddNameCurrentValue;

    /**
     * Number of the first HDD that refreshView finds both connected and registered, or 0 when
     * there is none; a RENAME_HDD intent can also set it from its hddNum extra. Being static, it
     * is shared by every instance.
     */
    public static int mConnectedAndRegisteredHddNum;

    /**
     * True while the rename wizard is shown; set when it opens and cleared on submit, cancel or
     * drive disconnect.
     */
    public boolean isRenameFormActive;

    /**
     * True from submitForm until the confirmation screen returns or the drive disconnects.
     */
    public boolean isRenameConfirmationActive;

    /**
     * Null until the binding completes, and reset to null if listener registration fails.
     */
    public IExternalHddSettingsService mService;

    /**
     * Last list read from the service; validateField scans it for names already held by
     * disconnected drives.
     */
    public List<HddInfo> mHddList = new ArrayList<>();

    /**
     * Binder callbacks do not arrive on the UI thread, so the connect and disconnect handlers post
     * their view work with runOnUiThread.
     */
    public final IHddEventsListener.Stub mListener = new IHddEventsListener.Stub() {

        @Override
        public void onSuccess() {
            // Intentionally left blank
        }

        @Override
        public void onFailure(HddOperationStatus hddOperationStatus) {
            // Intentionally left blank
        }

        @Override
        public void onConnected() {
            // A drive is already tracked, so the event is ignored and the rename entry keeps its
            // current number.
            if (mConnectedAndRegisteredHddNum != 0) {
                /* There is a connected and registered HDD already */
                return;
            }
            Log.d(TAG, "Got onConnected callback for USB HDD");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }

        @Override
        public void onDisconnected() {
            // Nothing is tracked, so a disconnect cannot change the rename entry.
            if (mConnectedAndRegisteredHddNum == 0) {
                /* There is no connected and registered HDD */
                return;
            }
            Log.d(TAG, "Got onDisconnected callback for USB HDD");
            // The open rename form targets the tracked drive, which may be the one that left, so
            // the form is hidden before the refresh.
            if (isRenameFormActive) {
                Log.d(TAG, "Hiding rename wizard form");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWizardForm.hideWizard();
                    }
                });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
            // Either rename step being open means a rename was in progress, so the error screen is
            // shown; both flags are cleared afterwards either way.
            if (isRenameFormActive || isRenameConfirmationActive) {
                startActivity(USB_HDD_NOT_CONNECTED_ERROR_INTENT);
            }
            isRenameFormActive = false;
            isRenameConfirmationActive = false;
        }
    };

    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mService = IExternalHddSettingsService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");

            try {
                Log.d(TAG, "Registering listener");
                // Registered under TAG, the same key onStop passes to deregister.
                mService.registerListener(TAG, mListener);
                // The first refresh happens here, because onResume skips refreshing while mService
                // is still null.
                refreshView();
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to add listener", e);
                // With mService cleared, onResume and onStop skip the service and onActivityResult
                // reports it as not connected.
                mService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            Log.d(TAG, "Disconnected from service");
        }
    };

    /**
     * Builds the rename entry with action id 2, which onActionClicked maps to opening the wizard;
     * whether it can be selected comes from mIsRenameEnabledBooleanGetter.
     */
    public final Layout.LayoutGetter mRenameLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources res = getResources();
            final Layout layout = new Layout();

            Layout.Action.Builder builder = (Layout.Action.Builder) UtilsCallbacks.createActionBuilder(res, -1,
                    2, "usb_hdd_name_change_key",
                    R.string.usb_hdd_setting_name_change_title)
                    .detailsPane(R.string.usb_hdd_setting_name_change_details);
            builder.enabled(mIsRenameEnabledBooleanGetter, true, true);
            layout.add(builder.mAction);

            return layout;
        }
    };

    public final Layout.BooleanGetter mIsRenameEnabledBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            // Example: a tracked hddNum of 3 gives true; after the drive leaves and the number
            // drops to 0 it gives false, disabling the entry.
            return mConnectedAndRegisteredHddNum != 0;
        }
    };

    @Override
    public Layout createLayout() {
        Log.d(TAG, "createLayout()");
        final Resources res = getResources();
        final Layout layout = new Layout();

        Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "usb_hdd_setting_key");
        builder.icon(Utils.getDeviceImageId());
        builder.title(R.string.usb_hdd_setting_title);

        // Action id 1 here must match the registration case in onActionClicked.
        Layout.Action registrationAction = ((Layout.Action.Builder) UtilsCallbacks.createActionBuilder(res, -1,
                1, "usb_hdd_registration_key",
                R.string.usb_hdd_setting_registration_title)
                .detailsPane(R.string.usb_hdd_setting_registration_details)).mAction;

        Layout.Header header = builder.mHeader;
        header.add(registrationAction);
        // Added as a getter rather than a fixed action so refreshView can rebuild it when the
        // tracked number changes.
        header.add(mRenameLayoutGetter);
        header.mParent = null;
        layout.mChildren.add(header);

        return layout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");

        /* Bind to the service if it exists */
        // Find the service to bind to based on the metadata in the current application
        Optional<Intent> intentToBind = Utils
                .getServiceIntentByMetadataKey(getApplicationContext(),
                        "com.amazon.tv.settings.externalhdd");
        // The service is looked up from application metadata; with no match nothing is bound,
        // mService stays null and the tracked number changes only through a RENAME_HDD intent.
        if (intentToBind.isPresent()) {
            // Establish a connection with the service.
            Log.d(TAG, "Binding to external hdd service service");
            bindService(intentToBind.get(), mConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "Could not find external hdd service to bind");
        }

        mContext = getApplicationContext();

        final View contentView = findViewById(android.R.id.content);
        final View parent = contentView.getRootView();
        // The form is attached to the window's root view, reached through the content view.
        mWizardForm = new WizardForm((ViewGroup) parent, mContext);

        mHddName = new WizardField(0, null);
        mHddName.setLabel(getString(R.string.usb_hdd_registration_rename_label));
        mHddName.setHint(getString(R.string.usb_hdd_registration_rename_label));
        // The field itself accepts empty input; validateField rejects it and
        // getValidateErrorMessage supplies the message.
        mHddName.setAllowEmpty();
        mWizardForm.mWizardListener = renameWizardListener;
        mWizardForm.setFirstField(mHddName);

        super.onStart();
        // Runs on every start, not only the first, which is why handleIntent clears the RENAME_HDD
        // action after using it.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // When the feature flag is on, the request (action and extras) is forwarded to the other
        // activity and this one finishes; the normal launch has no action, so this comes first.
        if (intent != null && Utils.isFtveSdkApiEnabled(this)) {
            /**
             * The new UsbHddSettingActivity gets started to show for the respective
             * UI for the enabled flavor based on the feature flag.
             */
            Intent newActivity = new Intent(this,
                    com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.
                            UsbHddSettingActivity.class);
            newActivity.setAction(intent.getAction());
            newActivity.putExtras(intent);
            startActivity(newActivity);
            finish();
            return;
        }

        if (intent == null || intent.getAction() == null) {
            Log.i(TAG, "Cannot perform the action, intent or action is null");
            return;
        }
        Log.d(TAG, "handleIntent() with action: " + intent.getAction());

        if ("com.amazon.tv.settings.device.usbhdd.action.RENAME_HDD".equals(intent.getAction())) {
            // A launch that asks to rename a given drive: the hddNum extra, default 0, replaces
            // the tracked number before any service refresh.
            mConnectedAndRegisteredHddNum = intent.getIntExtra("hddNum", 0);
            Log.d(TAG, "Rename started using intent, mConnectedAndRegisteredHddNum=" +
                    mConnectedAndRegisteredHddNum);
            // The wizard opens 200 ms later, and only if the static form still exists, since
            // onDestroy may have cleared it in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWizardForm == null) {
                        return;
                    }
                    isRenameFormActive = true;
                    mWizardForm.showWizard();
                }
            }, 200);
            // Clearing the stored intent's action stops the next onStart, which calls
            // handleIntent(getIntent()) again, from reopening the wizard.
            getIntent().setAction("");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Skipped until the service is bound; the connection callback does the first refresh.
        if (mService != null) {
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the static form only if it still belongs to this instance.
        if (mWizardForm != null && mWizardForm.mWizardListener == renameWizardListener) {
            mWizardForm = null;
            mHddName = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");

        /* Disconnect from the service when activity stops */

        // Unregister our existing listener from the service.
        try {
            // mService is still null here if binding never completed or registration failed, so
            // the call is skipped in that case.
            if (mService != null) {
                mService.deregisterListener(TAG);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to deregister listener", e);
        }

        Log.d(TAG, "Unbinding from service");
        try {
            // unbindService throws IllegalArgumentException when no binding was made, such as when
            // onStart found no service intent.
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Service was not bound", e);
        }
        super.onStop();
    }

    @Override
    public void onActionClicked(final Layout.Action action) {
        super.onActionClicked(action);
        UtilsCallbacks.recordCounterMetric("usbHddSettingKey", action.mMetricName, mContext, "yvrymjv6",
                "093g/2/02330400", "usbHddSettingCounter");
        switch (action.mActionId) {
            case 1:
                // Registration
                startActivity(USB_HDD_REGISTRATION_INTENT);
                break;
            case 2:
                // Rename
                isRenameFormActive = true;
                mWizardForm.showWizard();
                break;
            default:
                Log.e(TAG, "Unhandled actionId=" + action.mActionId);
        }
    }

    @Override
    public void onHeaderClicked(final Layout.Header header) {
        super.onHeaderClicked(header);
        UtilsCallbacks.recordCounterMetric("usbHddSettingKey", header.mMetricName, mContext, "yvrymjv6",
                "093g/2/02330400", "usbHddSettingCounter");
    }

    /**
     * Reads the entries from the service, so mService must be set. The first entry that is both
     * connected and registered wins: entries [A connected but unregistered, B number 2 connected
     * and registered] give 2, while no match or a remote error gives 0. Every path ends by
     * refreshing the rename entry so its enabled state follows the number.
     */
    public void refreshView() {
        Log.d(TAG, "Getting HDD number for connected and registered HDD");
        try {
            mHddList = mService.getHddEntries();
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to get Hdd Entries", e);
            mConnectedAndRegisteredHddNum = 0;
            mRenameLayoutGetter.refreshView();
            return;
        }
        for (HddInfo hddInfo: mHddList) {
            if (hddInfo.isConnected() && hddInfo.isRegistered()) {
                mConnectedAndRegisteredHddNum = hddInfo.getId().getHddNum();
                mRenameLayoutGetter.refreshView();
                return;
            }
        }
        mConnectedAndRegisteredHddNum = 0;
        mRenameLayoutGetter.refreshView();
    }

    public int getNameLengthLimit() {
        // The default limit is 128 characters; only the exact ja_JP locale lowers it to 40, so
        // plain ja without a country keeps 128.
        int nameLengthLimit = 128;
        Locale localLocale = Locale.getDefault();
        Log.d(TAG, "currentLocale=" + localLocale);
        if (localLocale.equals(new Locale("JA","JP"))) {
            nameLengthLimit = 40;
        }
        return nameLengthLimit;
    }

    public final WizardListener renameWizardListener = new WizardListener() {
        @Override
        public boolean validateField(final WizardField f) {
            boolean isValid = true;
            // Reads mHddName rather than the passed field; trimming means " Disk " is checked as
            // "Disk".
            String enteredHddName = mHddName.getCurrentValue().trim();
            if (!enteredHddName.isEmpty()) {
                List<String> renamedHddList = new ArrayList<>();
                // Only names of disconnected drives that start with the entered text are
                // collected, since only those can equal the name or a numbered form of it.
                for (HddInfo hddInfo : mHddList) {
                    if (!hddInfo.isConnected()) {
                        String temp = hddInfo.getName();
                        if (temp.startsWith(enteredHddName)) {
                            /**
                             * Adding HDD name to renamed HDD list
                             * for non connected HDDs starting with enteredHddName
                             */
                            renamedHddList.add(temp);
                        }
                    }
                }
                int i = 1;
                String tempName = enteredHddName;
                // Example: entering "Disk" while disconnected drives are named "Disk" and "Disk
                // (1)" yields "Disk (2)"; names of connected drives are not checked.
                while (renamedHddList.contains(tempName)) {
                    // Here tempName has an appended int value in brackets
                    tempName = enteredHddName + " (" + i++ + ")";
                }
                enteredHddName = tempName;
            }
            // Stored even when invalid, because getValidateErrorMessage and submitForm read this
            // value; any added suffix counts toward the length limit.
            mHddNameCurrentValue = enteredHddName;
            if (mHddNameCurrentValue.isEmpty() ||
                    mHddNameCurrentValue.length() > getNameLengthLimit()) {
                isValid = false;
            }
            return isValid;
        }

        @Override
        public String getValidateErrorMessage(final WizardField field) {
            // Depends on validateField having just set mHddNameCurrentValue; an invalid name that
            // is not empty must be over the limit, which is passed as the format argument.
            if (mHddNameCurrentValue.isEmpty()) {
                return getString(R.string.usb_hdd_naming_error_message);
            }
            return getString(R.string.usb_hdd_naming_limit_exceeded_error_message,
                    getNameLengthLimit());
        }

        @Override
        public WizardField getSubmitErrorField() {
            return null;
        }

        @Override
        public String getSubmitErrorMessage() {
            return null;
        }

        @Override
        public boolean submitForm() {
            isRenameFormActive = false;
            // Marks the confirmation step as open so that a disconnect before it returns triggers
            // the error screen.
            isRenameConfirmationActive = true;
            USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT.putExtra("newName", mHddNameCurrentValue);
            USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT.putExtra("hddNum",
                    mConnectedAndRegisteredHddNum);
            setResult(Activity.RESULT_OK, USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT);
            // Request code 1 routes the answer to the case 1 branch of onActivityResult.
            startActivityForResult(USB_HDD_REGISTRATION_RENAME_CONFIRMATION_INTENT, 1);
            return true;
        }

        @Override
        public void cancelForm() {
            isRenameFormActive = false;
            // Clears the typed name so the next opening starts empty.
            mHddName.setValue("");
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        switch (requestCode) {
            case 1:
                isRenameConfirmationActive = false;
                // Any other result code leaves nothing to do beyond the flag already cleared
                // above.
                if (resultCode == Activity.RESULT_OK) {
                    // isProceed defaults to false, so a missing extra takes the path that reopens
                    // the form.
                    boolean shouldContinueRename = data.getBooleanExtra("isProceed", false);
                    Log.d(TAG, "Result from Rename confirmation screen: " +
                            "shouldContinueRename=" + shouldContinueRename);
                    if(shouldContinueRename) {
                        if (mService == null) {
                            Log.e(TAG, "Service not connected, cannot set HDD name");
                            break;
                        }
                        // Status starts as FAILURE so that a remote exception still reaches the
                        // failure log below.
                        HddOperationStatus status = HddOperationStatus.FAILURE;
                        try {
                            HddId hddIdForRename = new HddId();
                            // The tracked drive is renamed by its number, using the name
                            // validateField stored.
                            hddIdForRename.setHddNum(mConnectedAndRegisteredHddNum);
                            status = mService.setHddName(hddIdForRename, mHddNameCurrentValue);
                            Log.i(TAG, "Rename hddNum=" + mConnectedAndRegisteredHddNum
                                    + ", hddName=" + mHddNameCurrentValue + ", status=" + status);
                            // The field is cleared whenever the call returns, whatever the status.
                            mHddName.setValue("");
                        } catch (RemoteException e) {
                            Log.e(TAG, "Remote exception while trying to set HDD name", e);
                        }
                        if (status != HddOperationStatus.SUCCESS) {
                            Log.e(TAG, "Renaming not completed successfully. status=" + status);
                        }
                    }
                    else {
                        Log.d(TAG, "User pressed no in Rename confirmation screen.");
                        isRenameConfirmationActive = false;
                        // Reopens the wizard after 200 ms, unless onDestroy has cleared the static
                        // form by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mWizardForm == null) {
                                    return;
                                }
                                isRenameFormActive = true;
                                mWizardForm.showWizard();
                            }
                        }, 200);
                    }
                }
                break;
            default:
                Log.e(TAG, "Unhandled requestCode: " + requestCode);
        }
    }
}
