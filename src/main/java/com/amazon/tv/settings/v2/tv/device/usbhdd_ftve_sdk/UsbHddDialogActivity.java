/*
 * Shows one dialog for each launching intent action in the USB hard drive registration, formatting
 * and deregistration flows. onCreate and onNewIntent both go through launchAppropriateDialog. It
 * dismisses any dialog still showing, reads the drive number and storage limit, and then picks a
 * dialog by the action. Yes/no dialogs report the choice to the caller through the isProceed
 * result extra, and error dialogs just finish. The format progress dialog has no buttons: it stays
 * until a new intent replaces it or the activity stops, and onStop then finishes the activity.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;

import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Displays dialogs for USB Hard Disks Registration/Manual Formatting
 */
public class UsbHddDialogActivity extends Activity {

    static final String TAG = Utils.getSafeTag("UsbHddDialogAct");
    /**
     * The dialog currently showing, held so that the next intent can dismiss it before a
     * replacement appears.
     */
    public AlertDialog mDialog;

    /**
     * Dispatches the appropriate dialog depending on the action of the Intent used to launch
     * this activity.
     *
     * @param intent Must contain the action and the hdd number that are used for deciding what
     *               dialog to display
     */
    public final void launchAppropriateDialog(Intent intent) {
        // This check also keeps the string switch below from throwing on a null action; such an
        // intent leaves the current dialog in place.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Without this, a second intent arriving through onNewIntent would stack a new dialog on
        // top of the old one.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Defaults to 0 when the extra is missing; it fills in titles and some messages.
        final int hddNumber = intent.getIntExtra("hddNum", 0);

        UsbHddEventsListener eventsListener = SettingsApplication.sInstance.mFtveSdkUsbHddEventsListener;
        // Fallback storage limit used when the service cannot be queried
        int storageLimitUnits = 32;
        IHddRegistrationService usbHddService;
        // The assignment inside the condition lets the null check and the call use the same read
        // of the field, which is set only once the service connects; the limit is queried for
        // every action but used only for NOT_SUPPORTED_ERROR.
        if (DeviceInfo.getInstance().isUsbRegistrationSupported()
                && (usbHddService = eventsListener.mUsbHddService) != null) {
            try {
                storageLimitUnits = usbHddService.getHddStorageLimit();
            } catch (RemoteException e) {
                Log.e(UsbHddEventsListener.TAG, "Remote exception while trying to update usb hdd storage", e);
            }
        } else {
            Log.e(UsbHddEventsListener.TAG, "Unable to get connected USB Hard disk info");
        }
        final String action = intent.getAction();
        // An action that matches no case shows nothing; the previous dialog is already dismissed,
        // so only the bare layout remains.
        switch (action) {
            case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_ERROR":
                showErrorDialog(
                        getString(R.string.usb_hdd_registration_title, hddNumber),
                        getString(R.string.usb_hdd_registration_format_error_message));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_PROGRESS": {
                String title = getString(R.string.usb_hdd_registration_title, hddNumber);
                String message = getString(R.string.usb_hdd_registration_format_progress_message);
                // Without buttons and without cancel, this dialog ends only through a new intent
                // or through onStop.
                mDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .create();
                mDialog.show();
            }
            break;
            case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_COMPLETE":
                showYesOrNoDialog(getString(R.string.usb_hdd_registration_title, hddNumber),
                        getString(R.string.usb_hdd_registration_format_complete_message));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_FIRST":
                showYesOrNoDialog(getString(R.string.usb_hdd_deregister_title, hddNumber),
                        getString(R.string.usb_hdd_deregister_confirmation_first_message,
                                hddNumber));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_SECOND":
                showYesOrNoDialog(getString(R.string.usb_hdd_deregister_title, hddNumber),
                        getString(R.string.usb_hdd_deregister_confirmation_second_message));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_FIRST":
                showYesOrNoDialog(getString(R.string.usb_hdd_registration_title, hddNumber),
                        getString(R.string.usb_hdd_registration_confirmation_first_message,
                                hddNumber));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_SECOND":
                showYesOrNoDialog(getString(R.string.usb_hdd_registration_title, hddNumber),
                        getString(R.string.usb_hdd_registration_confirmation_second_message));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_RENAME_CONFIRMATION": {
                // When newName is absent, getString returns null and the message is formatted with
                // that null.
                Bundle extras = intent.getExtras();
                String newName = extras.getString("newName");
                showYesOrNoDialog(getString(R.string.usb_hdd_rename_title, hddNumber),
                        getString(R.string.usb_hdd_registration_rename_confirmation_message, newName));
                break;
            }
            case "com.amazon.tv.settings.device.usbhdd.action.NOT_SUPPORTED_ERROR":
                showErrorDialog(
                        getString(R.string.usb_hdd_not_supported_error_title),
                        getString(R.string.usb_hdd_not_supported_error_dynamic_capacity_message,
                                storageLimitUnits));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.HDD_NOT_CONNECTED_ERROR":
                showErrorDialog(
                        getString(R.string.usb_hdd_not_connected_error_title),
                        getString(R.string.usb_hdd_not_connected_error_message));
                break;
            case "com.amazon.tv.settings.device.usbhdd.action.ALREADY_REGISTERED_ERROR":
                showErrorDialog(
                        getString(R.string.usb_hdd_already_registered_error_title),
                        getString(R.string.usb_hdd_already_registered_error_message));
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_hdd_activity_dialog);
        Intent intent = getIntent();
        launchAppropriateDialog(intent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, an activity first opened for format progress would still finish in onStop
        // after a new intent had switched it to a confirmation.
        setIntent(intent);
        launchAppropriateDialog(intent);
    }

    /**
     * getIntent() returns the most recent intent, because onNewIntent calls setIntent.
     * The check therefore depends on the action of the dialog most recently requested.
     */
    @Override
    public final void onStop() {
        // Need to make sure the activity finishes whenever the format progress dialog is stopped
        Intent intent = getIntent();
        // Calling equals on the constant tolerates an intent whose action is null.
        if ("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_PROGRESS".equals(intent.getAction())) {
            finish();
        }
        super.onStop();
    }

    /**
     * Show a dialog with two buttons, the first one is for proceeding and the other one is for
     * cancelling. Before the current activity is finished, it sets the result passed back to
     * startActivityForResult()
     *
     * @param title Title of the dialog
     * @param message Message to be displayed
     */
    public final void showYesOrNoDialog(final String title, final String message) {
        // Captured so that the anonymous button listeners can set the result on the activity and
        // finish it.
        final Activity activity = this;
        mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("isProceed", true);
                        // Both buttons return RESULT_OK, so the caller must read isProceed rather
                        // than the result code to learn the choice.
                        activity.setResult(activity.RESULT_OK, intent);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("isProceed", false);
                        activity.setResult(activity.RESULT_OK, intent);
                        activity.finish();
                    }
                })
                .create();
        mDialog.show();
        Button button = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Focus starts on No, so pressing select without moving declines.
        button.requestFocus();
    }

    /**
     * Show a dialog with a single button that will finish the current activity when clicked
     *
     * @param title Title of the dialog
     * @param message Message to be displayed
     */
    public final void showErrorDialog(final String title, final String message) {
        final Activity activity = this;
        mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No result is set, so a caller that used startActivityForResult receives
                        // RESULT_CANCELED with no data.
                        activity.finish();
                    }
                })
                .create();
        mDialog.show();
    }
}
