/*
 * Handles the cancel button of the uninstall dialog by logging one counter metric that is named
 * after the app.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

import com.amazon.tv.settingslib.metrics.MetricsReporter;

final class UninstallCancelClickListener implements DialogInterface.OnClickListener {
    final ApplicationsActivity activity;
    final String appName;

    UninstallCancelClickListener(ApplicationsActivity applicationsActivity, String appName) {
        this.activity = applicationsActivity;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Example: for appName "Foo" the counter is "Foo_uninstall_cancel_application_key_click",
        // logged under the activity's TAG.
        MetricsReporter.logCounterMetric(this.activity.getApplicationContext(), "FireTVSettings", ApplicationsActivity.TAG, this.appName + "_uninstall_cancel_application_key_click");
    }
}
