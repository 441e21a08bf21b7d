/*
 * Shows the dialog for each stage of a storage format, chosen by the action of the intent that
 * starts or re-delivers to the activity. Both onCreate and onNewIntent pass the intent to
 * launchAppropriateDialog. That method dismisses the current dialog and then shows a
 * non-cancelable progress view, a completion notice, or an error notice, or simply finishes. Only
 * the progress and completion dialogs are kept in mDialog. The error dialog stops the
 * ExternalStorageFormatter service before the activity finishes.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.ResourceMgr;

public class FormatDialogActivity extends Activity {

    static {
        Utils.getSafeTag("FormatDialogActivity");
    }

    /**
     * Holds the most recent progress or completion dialog, so the next intent can dismiss it
     * before showing its own.
     */
    public AlertDialog mDialog;

    /**
     * A null intent or null action leaves the current dialog untouched. Any other action first
     * dismisses the previous dialog. An action that matches no case therefore just clears the
     * screen.
     */
    public final void launchAppropriateDialog(final Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        //dismiss existing dialog if needed
        if (mDialog != null) {
            mDialog.dismiss();
        }

        final String action = intent.getAction();
        switch (action) {

            case "com.amazon.tv.settings.usb.action.FORMAT_IN_PROGRESS":
                final String dialogTitle =
                            ResourceMgr.getInstance(this).getString(R.string.format_dialog_title);

                // Resolves the format text resource with the product name inserted in its short
                // form.
                final String dialogText = ProductNameFormatAdapter.format(getPackageManager(),
                        getResources(), R.string.format_dialog_text, ProductNameFormatAdapter.Type.SHORT);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // The view is inflated with no parent. The title and text views take their layout
                // params from the inflated RelativeLayout, which is why the casts below are to
                // RelativeLayout.LayoutParams.
                View dialogLayout = inflater.inflate(R.layout.progress_dialog, null);
                // This keeps the display awake for as long as the progress view is attached, so
                // the screen does not turn off during a long format.
                dialogLayout.setKeepScreenOn(true);
                TextView title = (TextView) dialogLayout.findViewById(R.id.progress_dialog_title);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) title.getLayoutParams();
                // Check it for null, the layout params may be missing.
                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    title.setLayoutParams(layoutParams);
                    title.setGravity(Gravity.CENTER);
                }
                title.setText(dialogTitle);
                // The title starts fully transparent and fades in through the view property
                // animator.
                title.setAlpha(0f);
                title.animate().alpha(1f);

                TextView textMessage = (TextView) dialogLayout.findViewById(R.id.progress_dialog_text);
                // When the formatted text is empty, the message view is removed from layout. The
                // title gets its own padding instead, so it sits alone in the dialog.
                if (TextUtils.isEmpty(dialogText)) {
                    textMessage.setVisibility(View.GONE);
                    Resources resource = getResources();
                    title.setPadding(resource.getDimensionPixelSize(R.dimen.dialog_progressbar_left_padding),
                            resource.getDimensionPixelSize(R.dimen.dialog_progressbar_title_top_padding),
                            resource.getDimensionPixelSize(R.dimen.dialog_progressbar_right_padding),
                            resource.getDimensionPixelSize(R.dimen.dialog_progressbar_title_bottom_padding));
                }
                else {
                    layoutParams = (RelativeLayout.LayoutParams) textMessage.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        textMessage.setLayoutParams(layoutParams);
                        textMessage.setGravity(Gravity.CENTER);
                    }
                    textMessage.setText(dialogText);
                }

                // The dialog is not cancelable, so the back key cannot close it. It goes away only
                // when a later intent dismisses it or the activity ends.
                mDialog = builder
                        .setView(dialogLayout)
                        .setCancelable(false)
                        .create();
                mDialog.show();

                break;
            // Both the OK button and cancelling finish the activity, so the user always returns to
            // where they were.
            case "com.amazon.tv.settings.usb.action.FORMAT_COMPLETE_INTERNAL":
                // Tell the user that the format is complete.
                mDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.format_complete_dialog_title)
                        .setMessage(ProductNameFormatAdapter.format(getPackageManager(),
                                getResources(), R.string.format_complete_dialog_text,
                                ProductNameFormatAdapter.Type.SHORT))
                        .setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })

                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();

                mDialog.show();
                break;
            // No dialog is needed for this stage. Any progress dialog was already dismissed above,
            // and the activity just closes.
            case "com.amazon.tv.settings.usb.action.FORMAT_COMPLETE_EXTERNAL":
                finish();
                break;
            case "com.amazon.tv.settings.usb.action.FORMAT_ERROR":
                final String formatFailedTitle =
                        ResourceMgr.getInstance(this).getString(R.string.format_error_title);

                final String msgUrl = ResourceMgr.getInstance(this)
                        .getString("usb_first_time_message_url");
                // The help URL, looked up by key, is inserted into the error text with
                // String.format.
                final String formatFailedText = String.format(
                        ResourceMgr.getInstance(this).getString(R.string.format_error_text), msgUrl);

                final String okText = getString(R.string.ok);

                // The error dialog is kept in a local variable, not in mDialog. A later intent
                // therefore does not dismiss it.
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle(formatFailedTitle)
                        .setMessage(formatFailedText)
                        .setNeutralButton(okText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The formatter service is stopped before finishing, on
                                        // both OK and cancel, so nothing keeps running after the
                                        // error is acknowledged.
                                        stopService(new Intent(FormatDialogActivity.this,
                                                ExternalStorageFormatter.class));
                                        FormatDialogActivity.this.finish();
                                    }
                                })

                        .create();
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopService(new Intent(FormatDialogActivity.this,
                            ExternalStorageFormatter.class));
                        FormatDialogActivity.this.finish();
                    }
                });
                alert.show();
                break;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's own layout is set before any dialog is built on top of it.
        setContentView(R.layout.activity_format_dialog);

        launchAppropriateDialog(getIntent());
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to the running activity swaps in the dialog for the next format
        // stage, without creating a new activity.
        launchAppropriateDialog(intent);
    }
}
