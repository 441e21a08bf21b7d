/*
 * Runs on the main handler after the minimum progress delay and tells the activity, reached
 * through the scheduling callback, that the uninstall is finished.
 */
package com.amazon.tv.settings.v2.tv.applications;

final class UninstallCompleteRunnable implements Runnable {
    final UninstallCompleteCallback callback;

    UninstallCompleteRunnable(UninstallCompleteCallback uninstallCompleteCallback) {
        this.callback = uninstallCompleteCallback;
    }

    @Override
    public void run() {
        this.callback.activity.onPackageUninstallComplete();
    }
}
