/*
 * Starts the uninstall from the main handler after the confirm click, then logs the uninstall
 * action metric for the app.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.os.SystemClock;

import com.amazon.tv.settingslib.metrics.MetricsReporter;

final class UninstallBeginRunnable implements Runnable {
    final UninstallConfirmClickListener listener;

    UninstallBeginRunnable(UninstallConfirmClickListener uninstallConfirmClickListener) {
        this.listener = uninstallConfirmClickListener;
    }

    @Override
    public void run() {
        // The start time must be set before uninstallPackage, because UninstallCompleteCallback
        // subtracts it to decide how long the progress dialog stays up.
        this.listener.activity.mUninstallBeginTime = SystemClock.elapsedRealtime();
        this.listener.activity.uninstallPackage();
        MetricsReporter.logCounterMetric(this.listener.activity.getApplicationContext(), "FireTVSettings", ApplicationsActivity.TAG, this.listener.appName + "_uninstall_action_application_key_click");
    }
}
