/*
 * Hosts one dialog at a time, chosen by the action of the incoming intent, whether at creation or
 * through onNewIntent. Error actions show a single OK button that finishes the activity without a
 * result. Confirmation actions show Yes and No buttons that report the choice back to the caller.
 * The format-progress action shows a dialog with no buttons. mDialog holds whichever dialog is
 * current, so each new intent dismisses it before building the next. When the SDK API check
 * passes, onCreate hands the launch action and extras to a separate activity of the same name,
 * which answers this activity's caller.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

public class UsbHddDialogActivity extends Activity {
    private static final String TAG = Utils.getSafeTag("UsbHddDialogAct");
    /**
     * Replaced by each show call and dismissed at the start of launchAppropriateDialog, so dialogs
     * never stack.
     */
    public AlertDialog mDialog;

    /**
     * A null intent or a null action changes nothing. An action with no case still dismisses the
     * current dialog but shows no new one.
     */
    public final void launchAppropriateDialog(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Dialog dialog = mDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // A missing extra gives 0, which is then formatted into the titles, for example the
            // registration title for disk 0.
            int hddNum = intent.getIntExtra("hddNum", 0);

            switch (intent.getAction()) {
                case "com.amazon.tv.settings.device.usbhdd.action.ALREADY_REGISTERED_ERROR":
                    showErrorDialog(
                            getString(R.string.usb_hdd_already_registered_error_title),
                            getString(R.string.usb_hdd_already_registered_error_message));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_SECOND":
                    showYesOrNoDialog(
                            getString(R.string.usb_hdd_deregister_title, hddNum),
                            getString(R.string.usb_hdd_deregister_confirmation_second_message));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.NOT_SUPPORTED_ERROR":
                    showErrorDialog(
                            getString(R.string.usb_hdd_not_supported_error_title),
                            getString(R.string.usb_hdd_not_supported_error_message));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.HDD_NOT_CONNECTED_ERROR":
                    showErrorDialog(
                            getString(R.string.usb_hdd_not_connected_error_title),
                            getString(R.string.usb_hdd_not_connected_error_message));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_COMPLETE":
                    showYesOrNoDialog(
                            getString(R.string.usb_hdd_registration_title, hddNum),
                            getString(R.string.usb_hdd_registration_format_complete_message));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_ERROR":
                    showErrorDialog(getString(R.string.usb_hdd_registration_title, hddNum),
                            getString(R.string.usb_hdd_registration_format_error_message));
                    break;

                // Non-cancelable and without buttons, this dialog stays up until another intent
                // replaces it or onStop finishes the activity.
                case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_PROGRESS": {
                    String title = getString(R.string.usb_hdd_registration_title, hddNum);
                    String message = getString(R.string.usb_hdd_registration_format_progress_message);
                    mDialog = new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false).create();
                    mDialog.show();
                    break;
                }

                case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_FIRST":
                    showYesOrNoDialog(
                            getString(R.string.usb_hdd_registration_title, hddNum),
                            getString(R.string.usb_hdd_registration_confirmation_first_message,
                                    hddNum));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_CONFIRMATION_SECOND":
                    showYesOrNoDialog(
                            getString(R.string.usb_hdd_registration_title, hddNum),
                            getString(R.string.usb_hdd_registration_confirmation_second_message));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_RENAME_CONFIRMATION":
                    // The new name from the extras is formatted into the rename confirmation
                    // message.
                    String name = intent.getExtras().getString("newName");
                    showYesOrNoDialog(
                            getString(R.string.usb_hdd_rename_title, hddNum),
                            getString(R.string.usb_hdd_registration_rename_confirmation_message,
                                    name));
                    break;

                case "com.amazon.tv.settings.device.usbhdd.action.DEREGISTER_CONFIRMATION_FIRST":
                    showYesOrNoDialog(
                            getString(R.string.usb_hdd_deregister_title, hddNum),
                            getString(R.string.usb_hdd_deregister_confirmation_first_message,
                                    hddNum));
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action and extras of the launching intent are copied into the intent for the other
        // activity, and the caller's result is forwarded to it.
        if (Utils.isFtveSdkApiEnabled(this)) {
            Intent intent = new Intent(this,
                    com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddDialogActivity.class);
            intent.setAction(getIntent().getAction()).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }

        // The layout is set first, so the dialog for the launching intent is shown over it.
        setContentView(R.layout.usb_hdd_activity_dialog);
        launchAppropriateDialog(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        launchAppropriateDialog(intent);
    }

    @Override
    public final void onStop() {
        // Only an activity showing the progress action (onNewIntent keeps getIntent() current)
        // finishes when it is no longer visible, so a buttonless dialog is not left behind; the
        // other dialogs survive onStop.
        if ("com.amazon.tv.settings.device.usbhdd.action.REGISTRATION_FORMAT_PROGRESS"
                .equals(getIntent().getAction())) {
            finish();
        }
        super.onStop();
    }

    /**
     * Because the dialog is not cancelable, OK is the only way out, and it finishes without
     * calling setResult.
     */
    public final void showErrorDialog(String title, String message) {
        mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).create();
        mDialog.show();
    }

    /**
     * Both answers return RESULT_OK, so the caller must read the boolean isProceed extra to tell
     * Yes from No. Yes is placed on the neutral button.
     */
    public final void showYesOrNoDialog(String title, String message) {
        mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("isProceed", true);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("isProceed", false);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }).create();
        mDialog.show();
        // Focus starts on the negative button, which is No, so confirming without moving the focus
        // declines.
        mDialog.getButton(-2).requestFocus();
    }
}
