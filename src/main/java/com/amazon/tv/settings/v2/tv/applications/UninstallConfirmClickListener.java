/*
 * Handles the confirm button of the uninstall dialog. It shows the progress text first, then posts
 * an UninstallBeginRunnable to the activity's main handler, so the uninstall starts in a later
 * message, after the click handling has returned.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.R;

final class UninstallConfirmClickListener implements DialogInterface.OnClickListener {
    final ApplicationsActivity activity;
    final String appName;

    UninstallConfirmClickListener(ApplicationsActivity applicationsActivity, String appName) {
        this.activity = applicationsActivity;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showInProgress(this.activity.getString(R.string.app_uninstall_progress_dialog_text));
        this.activity.mMainHandler.post(new UninstallBeginRunnable(this));
    }
}
