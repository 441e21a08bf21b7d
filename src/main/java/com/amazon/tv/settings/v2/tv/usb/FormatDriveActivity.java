package com.amazon.tv.settings.v2.tv.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver;
import com.amazon.tv.util.ResourceMgr;

/**
 * AlertDialog based activity that can format the default removable storage device.
 */
public final class FormatDriveActivity extends Activity {

    public AlertDialog mDialog = null;
    public AlertDialog mConfirmationDialog = null;
    public Context mContext;
    public boolean mIsFormatAsPrivate = false;
    public StorageVolumeSettings mStorageVolumeSettings;
    /**
     * The same instance is used for registering and for every unregister call, so it must not be
     * replaced.
     */
    public final ExternalStorageObserverImpl mExternalStorageObserver;

    public AlertDialog mDialogOnLimitedAccess = null;
    public boolean mIsLimitedAccess = false;
    /**
     * Starts true, so any dismissal of a first-level dialog finishes the activity. The option
     * handlers clear it just before showing the confirmation, so dismissing the option dialog in
     * that case leaves the activity running.
     */
    public boolean isDialogDismissed = true;

    /**
     * AsyncTask that resolves the external storage volume and starts the format.
     */
    public final class FormatDriveTask extends AsyncTask<Void, Void, ExternalStorage> {

        /**
         * Runs off the main thread. It prefers the volume cached by the application observer and
         * otherwise asks a fresh StorageVolumeSettings for the removable volume.
         */
        @Override
        public ExternalStorage doInBackground(final Void... params) {

            // Get the external storage device from our application class. If we don't have a
            // cached copy, we create a new one using the application context.
            final ExternalStorage external = ((SettingsApplication) getApplication())
                    .mExternalStorageObserver.getExternalStorage();
            if (external != null) {
               return external;
            } else {
                // The application context is used so that this lookup does not hold on to the
                // activity.
                final StorageVolumeSettings storageVolumeSettings = FireTvSysappsLibFactory
                        .getInstance("defaultImpl").createVolumeSettings(getApplicationContext());
                return storageVolumeSettings.getRemovableStorageVolume();
            }
        }

        /**
         * Runs on the main thread after the volume lookup. The adaptable flag is set on the volume
         * before the formatter service starts, so the chosen mode is in place when formatting
         * begins.
         */
        @Override
        public void onPostExecute(final ExternalStorage removableVolume) {

            // On a device which supports Adaptable storage, the volume is formatted as private
            // if that was chosen, else as public.
            if (DeviceInfo.getInstance().hasAdaptableStorageSupport()) {
                // Only devices with adaptable storage honour the private choice. Elsewhere the
                // volume is left as is.
                removableVolume.setIsAdaptable(mIsFormatAsPrivate);
            }
            // Start the formatter service.
            startService(new Intent(FormatDriveActivity.this, ExternalStorageFormatter.class));
        }
    }

    /**
     * External storage callback implementation class so we can use this to tie the
     * activity life-cycle to what is going on.
     */
    public final class ExternalStorageObserverImpl implements ExternalStorageObserver {

        @Override
        public void onMediaDetected() { /* Nothing to do here. */ }

        @Override
        public void onMediaFormatRequired(final ExternalStorage storage, final int code) {
            /* Nothing to do here. */ 
        }

        @Override
        public void onApplicationUnavailable(final String[] names) { /* Nothing to do here. */ }

        /**
         * A mounted volume needs no format, so every open dialog is closed, the observer is
         * unregistered and the activity finishes.
         */
        @Override
        public void onMediaMounted(final ExternalStorage storage) {

            // If the media is already mounted, then there is no need to format the external
            // storage device. If one of the dialogs is active, kill it and finish the
            // activity.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
                mConfirmationDialog.dismiss();
            }

            if (mDialogOnLimitedAccess != null && mDialogOnLimitedAccess.isShowing()) {
                mDialogOnLimitedAccess.dismiss();
            }
            // Unregistering before finish() stops further storage events from reaching this
            // instance.
            mStorageVolumeSettings.unregisterExternalStorageObserver(mExternalStorageObserver);
            finish();
        }

        /**
         * With the media gone there is nothing to format, so the prompt is torn down the same way
         * as on mount.
         */
        @Override
        public void onMediaRemoved(final ExternalStorage storage, final int code) {

            // If the media is removed, then there is no need to format the external storage
            // device. If one of the dialogs is active, kill it and finish the activity.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
                mConfirmationDialog.dismiss();
            }

            if (mDialogOnLimitedAccess != null && mDialogOnLimitedAccess.isShowing()) {
                mDialogOnLimitedAccess.dismiss();
            }
            mStorageVolumeSettings.unregisterExternalStorageObserver(mExternalStorageObserver);

            // We are done.
            finish();
        }
    };

    /**
     * Constructor. Creates the ExternalStorageObserver so we can track if the client withdraws
     * the consent to proceed with the format sequence.
     */
    public FormatDriveActivity() {
        // The observer is created in the constructor because the field is final. It has to exist
        // before onCreate registers it.
        mExternalStorageObserver = new ExternalStorageObserverImpl();

    }

    /**
     * Builds a two-button dialog from string resources. The message is product-name formatted in
     * the LONG form. The negative button always closes every dialog, unregisters the observer and
     * finishes. Call only after onCreate has set mContext and mStorageVolumeSettings.
     */
    public AlertDialog buildDialog(final int titleId, final int textId
                                  , final int ok, final int cancel
                                  , final DialogInterface.OnClickListener positiveButtonListener) {

        // Grab all constant resources, the mighty ResourceManager must be appeased.
        final ResourceMgr resources = ResourceMgr.getInstance(this);

        // Title and button labels come through ResourceMgr. The message uses the activity
        // resources so that the product name can be substituted.
        final String titleString = resources.getString(titleId);
        final String cancelString = resources.getString(cancel);
        final String messageString =
                ProductNameFormatAdapter.format(this.mContext.getPackageManager(),
                this.getResources(),
                textId,
                ProductNameFormatAdapter.Type.LONG);
        final String okString = resources.getString(ok);

        return new AlertDialog.Builder(this)
                .setTitle(titleString)
                .setMessage(messageString)
                .setPositiveButton(okString, positiveButtonListener)
                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {

                    // If the user chooses "Cancel", then we close the dialogs, unregister the
                    // external storage listener and finish the activity.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        Log.i("FormatDriveActivity", "Finishing activity from Format Dialog");

                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
                            mConfirmationDialog.dismiss();
                        }

                        if (mDialogOnLimitedAccess != null && mDialogOnLimitedAccess.isShowing()) {
                            mDialogOnLimitedAccess.dismiss();
                        }
                        mStorageVolumeSettings.unregisterExternalStorageObserver(
                                mExternalStorageObserver);
                        finish();
                        mStorageVolumeSettings.unregisterExternalStorageObserver(
                                mExternalStorageObserver);
                        finish();
                    }
                }).create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_format_drive);

        mStorageVolumeSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createVolumeSettings(this);

        // This is registered before any dialog is shown, so media mounted or removed during the
        // prompts closes them and finishes the activity.
        mStorageVolumeSettings.registerExternalStorageObserver(mExternalStorageObserver);

        // Get whether the drive is a limited access drive.
        com.amazon.tv.settings.v2.tv.usb.ExternalStorageObserverImpl externalStorageObserver =
                ((SettingsApplication) getApplication()).mExternalStorageObserver;
        // Which source tells whether the drive is limited-access depends on USB registration
        // support. Both sources are read from the application-wide observer.
        mIsLimitedAccess = DeviceInfo.getInstance().isUsbRegistrationSupported()
                ? externalStorageObserver.mMediaEventHandler.isLimitedAccessDrive()
                : externalStorageObserver.mLimitedAccessDrive;
        // This must be set before any dialog is built, because buildDialog() and the inline
        // builders read mContext for the package manager.
        mContext = getApplicationContext();
        // We need to show different dialogues depending on where we are running. For the simple
        // case, we have just an "OK","Cancel". We handle all situations where the device we are
        // running does not support "Adaptable Storage" as the no frills case.
        if (DeviceInfo.getInstance().hasAdaptableStorageSupport()) {

            if (mIsLimitedAccess) {

                // On limited-access drives the only format choice is device storage. The negative
                // button formats and the positive button cancels.
                mDialogOnLimitedAccess = new AlertDialog.Builder(this)
                        .setTitle(R.string.limited_device_access_title)
                        .setMessage(ProductNameFormatAdapter.format(this.mContext.getPackageManager(),
                                this.getResources(),
                                R.string.limited_device_access_text,
                                ProductNameFormatAdapter.Type.FULL))
                        .setNegativeButton(R.string.format_confirmation_adaptable_yes
                            , new DialogInterface.OnClickListener() {
                                // If the user clicks on "Format As Device Storage" we add a
                                // confirmation dialog and reset some of our state variables.
                                @Override
                                public void onClick(final DialogInterface dialog
                                    , final int which) {
                                    // This must be cleared before
                                    // showConfirmationDialogAdaptable(). That method dismisses
                                    // this dialog, and its dismiss listener finishes the activity
                                    // while the flag is still true.
                                    isDialogDismissed = false;
                                    mIsFormatAsPrivate = true;
                                    showConfirmationDialogAdaptable();
                                }
                            })
                        .setPositiveButton(R.string.format_confirmation_adaptable_cancel
                            , new DialogInterface.OnClickListener() {

                                // If the user chooses "Cancel", then we close the dialog, unregister
                                // the external storage listener and finish the activity.
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {

                                    Log.i("FormatDriveActivity", "Finishing activity from Format Dialog");
                                    mDialogOnLimitedAccess.dismiss();
                                    mStorageVolumeSettings.unregisterExternalStorageObserver(
                                            mExternalStorageObserver);
                                    finish();
                                }
                            }).create();

                mDialogOnLimitedAccess.show();
                ((TextView) mDialogOnLimitedAccess.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);
                mDialogOnLimitedAccess.show();
                // Focus starts on the negative button, which is the format option in this dialog.
                mDialogOnLimitedAccess.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();

                mDialogOnLimitedAccess.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    /*
                     * Once the "Format As Device Storage" is clicked, or if an external event kills
                     * the dialog, we finish the activity.
                     */
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        // Stays false after "Format As Device Storage" so that the confirmation
                        // dialog can stay up. Any other dismissal finishes the activity.
                        if (isDialogDismissed) {
                            mStorageVolumeSettings.unregisterExternalStorageObserver(
                                    mExternalStorageObserver);
                            finish();
                        }
                    }});
            } else if (DeviceInfo.getInstance().isUsbRegistrationSupported()){

                // With USB registration support, the choices are external storage (negative),
                // device storage (neutral) and cancel (positive).
                mDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.usb_file_format_chooser_title)
                        .setMessage(ProductNameFormatAdapter.format(this.mContext.getPackageManager(),
                                this.getResources(),
                                R.string.usb_file_format_chooser_message,
                                ProductNameFormatAdapter.Type.FULL))
                        .setNegativeButton(R.string.usb_file_format_external_storage,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog
                                            , final int which) {
                                        // The flag and the format type are set before
                                        // showConfirmationDialogAdaptable(). That method dismisses
                                        // this dialog, and the format task later reads
                                        // mIsFormatAsPrivate.
                                        mIsFormatAsPrivate = false;
                                        isDialogDismissed = false;
                                        showConfirmationDialogAdaptable();
                                    }
                                })
                        .setNeutralButton(R.string.usb_file_format_device_storage
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog
                                            , final int which) {
                                        // Choosing device storage formats as private. The order of
                                        // the assignments matters for the same reason as the
                                        // external-storage option.
                                        mIsFormatAsPrivate = true;
                                        isDialogDismissed = false;
                                        showConfirmationDialogAdaptable();
                                    }
                                })
                        .setPositiveButton(R.string.format_drive_dialog_cancel_button
                                , new DialogInterface.OnClickListener() {

                                    // If the user chooses "Cancel", then we unregister the
                                    // external storage listener and finish the activity.
                                    @Override
                                    public void onClick(final DialogInterface dialog
                                            , final int which) {

                                        Log.i("FormatDriveActivity", "Finishing activity from "
                                                + "Format Dialog when USB registration is "
                                                + "supported");
                                        mStorageVolumeSettings.unregisterExternalStorageObserver(
                                                mExternalStorageObserver);
                                        finish();
                                    }
                                }).create();
                mDialog.show();
                // The negative button here is "external storage", so it gets the initial focus.
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                ((TextView) mDialog.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);

                mDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        /*
                         * Once a format option is clicked, or if an external event
                         * kills the dialog, we finish the activity.
                         */
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            // Only a format-option click clears the flag. "Cancel" and external
                            // dismissals finish here.
                            if (isDialogDismissed) {
                                mStorageVolumeSettings.unregisterExternalStorageObserver(
                                        mExternalStorageObserver);
                                finish();
                            }
                        }
                    });

            } else {
                // Show a dialog offering Format As Device Storage or Format As External Storage,
                // plus a "Cancel" button.

                mDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.format_drive_adaptable_title)
                        .setMessage(ProductNameFormatAdapter.format(this.mContext.getPackageManager(),
                                this.getResources(),
                                R.string.format_drive_adaptable_text,
                                ProductNameFormatAdapter.Type.SHORT))
                        .setPositiveButton(R.string.format_drive_as_external_storage
                                , new DialogInterface.OnClickListener() {

                                    // If the user clicks on "Format As External Storage" we add a
                                    // confirmation dialog and reset some of our state variables.
                                    @Override
                                    public void onClick(final DialogInterface dialog
                                            , final int which) {
                                        // Clearing the flag before the dismissal in
                                        // showConfirmationDialogAdaptable() keeps this dialog's
                                        // dismiss listener from finishing the activity.
                                        mIsFormatAsPrivate = false;
                                        isDialogDismissed = false;
                                        showConfirmationDialogAdaptable();
                                    }
                                })
                        .setNeutralButton(R.string.format_drive_as_device_storage
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog
                                            , final int which) {
                                        // Same order as the external-storage option, but the
                                        // volume is formatted as private.
                                        mIsFormatAsPrivate = true;
                                        isDialogDismissed = false;
                                        showConfirmationDialogAdaptable();
                                    }
                                })
                        .setNegativeButton(R.string.format_drive_dialog_cancel_button
                                , new DialogInterface.OnClickListener() {

                                    // If the user chooses "Cancel", then we unregister the
                                    // external storage listener and finish the activity.
                                    @Override
                                    public void onClick(final DialogInterface dialog
                                            , final int which) {

                                        Log.i("FormatDriveActivity"
                                                , "Finishing activity from Format Dialog");
                                        mStorageVolumeSettings.unregisterExternalStorageObserver(
                                                mExternalStorageObserver);
                                        finish();
                                    }
                                }).create();
                mDialog.show();
                // Here the negative button is "Cancel", so initial focus lands on the
                // non-destructive choice.
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                ((TextView) mDialog.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);

                mDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            /*
                             * Once a format option is clicked, or if an external event
                             * kills the dialog, we finish the activity.
                             */
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                // Same rule as the other option dialogs: finish unless a format
                                // option moved the flow on to the confirmation.
                                if (isDialogDismissed) {
                                    mStorageVolumeSettings.unregisterExternalStorageObserver(
                                            mExternalStorageObserver);
                                    finish();
                                }
                            }
                        });
            }
        }  else {
            // Simple flow: the format dialog is shown first and then the erase confirmation.
            mDialog = buildDialog(R.string.format_drive_title,
                    R.string.format_drive_text,
                    R.string.format_drive_ok,
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {

                            // Build a message dialog showing an erase command for the volume.
                            mConfirmationDialog = buildDialog(R.string.format_confirmation_dialog_title,
                                    R.string.format_confirmation_dialog_text,
                                    R.string.format_confirmation_erase,
                                    R.string.format_confirmation_cancel,
                                    new DialogInterface.OnClickListener() {

                                        // Once the user chooses "Erase", we will use the
                                        // FormatDrive task to perform the format.
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // The format task starts first and the counter metric
                                            // is recorded afterwards. The confirmation's dismiss
                                            // listener then finishes the activity.
                                            new FormatDriveTask().execute();
                                            UtilsCallbacks.recordCounterMetric("formatDriveKey"
                                                    , "formatStorage"
                                                    , mContext
                                                    , "yvrymjv6"
                                                    , "3pnc/2/02330400"
                                                    , "formatDriveCounter");
                                        }
                                    });

                            mDialog.dismiss();
                            mConfirmationDialog.show();
                            mConfirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                            // Every dismissal of the erase confirmation ends the flow, whether
                            // "Erase", "Cancel" or an external event. There is no flag check here.
                            mConfirmationDialog.setOnDismissListener(
                                    new DialogInterface.OnDismissListener() {

                                        /* Once the "Erase" is clicked, or if an external event kills
                                         * the dialog, we finish the activity.
                                         */
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            mStorageVolumeSettings.unregisterExternalStorageObserver(
                                                    mExternalStorageObserver);
                                            finish();
                                        }
                                    });

                            // Clearing this keeps mDialog's dismiss listener from finishing the
                            // activity now that the erase confirmation has taken over.
                            isDialogDismissed = false;
                        }

            });
            mDialog.show();
            // Initial focus is on "Cancel" so that a stray confirm does not move towards erasing
            // the drive.
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
            // Cancelling (for example with the back key) also dismisses the dialog. Both listeners
            // may therefore run for the same event.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // If the dialog is cancelled, then we finish the activity as we
                // don't need to listen to the external storage anymore.
                @Override
                public void onCancel(final DialogInterface dialog) {
                    mStorageVolumeSettings.unregisterExternalStorageObserver(mExternalStorageObserver);
                    finish();
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                /*
                 * Once the dialog is dismissed without moving on to the confirmation, we finish
                 * the activity.
                 */
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // Back-key cancel, "Cancel" and onPause all land here with the flag still
                    // true, so the activity finishes. Moving on to the confirmation clears the
                    // flag first.
                    if (isDialogDismissed) {
                        mStorageVolumeSettings.unregisterExternalStorageObserver(
                                mExternalStorageObserver);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        /* Dismiss any of the dialogs that are still around.
         */
        super.onPause();

        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mConfirmationDialog != null) {
            mConfirmationDialog.dismiss();
        }
        if (mDialogOnLimitedAccess != null) {
            mDialogOnLimitedAccess.dismiss();
        }
    }

    public void showConfirmationDialogAdaptable() {
        mConfirmationDialog = buildDialog(
                R.string.format_confirmation_adaptable_dialog_title
                , R.string.format_confirmation_adaptable_dialog_text
                , R.string.format_confirmation_adaptable_yes
                , R.string.format_confirmation_cancel
                , new DialogInterface.OnClickListener() {
                    // Once the user chooses "Yes", we will use the
                    // FormatDrive task to perform the format.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        new FormatDriveTask().execute();
                        // The metric name records which format type was chosen: device storage
                        // when private, external storage otherwise.
                        if (mIsFormatAsPrivate) {
                            UtilsCallbacks.recordCounterMetric("formatDriveKey"
                                    , "formatAsDeviceStorage"
                                    , mContext
                                    , "yvrymjv6"
                                    , "3pnc/2/02330400"
                                    , "formatDriveCounter");
                        } else {
                            UtilsCallbacks.recordCounterMetric("formatDriveKey"
                                    , "formatAsExternalStorage"
                                    , mContext
                                    , "yvrymjv6"
                                    , "3pnc/2/02330400"
                                    , "formatDriveCounter");
                        }
                    }
                });

        // The first-level dialogs are dismissed and then nulled. This way onPause and the storage
        // callbacks no longer touch them, and mConfirmationDialog is the only live dialog.
        if (mDialogOnLimitedAccess != null && mDialogOnLimitedAccess.isShowing()) {
            mDialogOnLimitedAccess.dismiss();
            mDialogOnLimitedAccess = null;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        // After all dialogs are dismissed, we will show the confirmation dialog.

        mConfirmationDialog.show();
        mConfirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
        // Unlike the first-level dialogs, any dismissal of the confirmation ends the activity.
        // This covers "Yes", "Cancel", onPause and storage events.
        mConfirmationDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {

                    /* Once "Yes" is clicked, or if an external event kills
                     * the dialog, we finish the activity.
                     */
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        // The dialog is already dismissed when this listener runs. The observer is
                        // unregistered before finish() so no storage callback reaches a finishing
                        // activity.
                        mConfirmationDialog.dismiss();
                        mStorageVolumeSettings.unregisterExternalStorageObserver(
                                mExternalStorageObserver);
                        finish();
                    }
                });
    }
}
