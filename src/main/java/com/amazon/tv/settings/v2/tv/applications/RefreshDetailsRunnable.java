/*
 * Refreshes the activity's details pane and, only on multi-model devices, also redraws the app
 * options layout.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class RefreshDetailsRunnable implements Runnable {
    public final ApplicationsActivity applicationsActivity;

    public RefreshDetailsRunnable(ApplicationsActivity applicationsActivity) {
        this.applicationsActivity = applicationsActivity;
    }

    @Override
    public final void run() {
        this.applicationsActivity.refreshDetailsPane();
        if (this.applicationsActivity.mIsMultiModelFTVDevice) {
            this.applicationsActivity.mAppOptionsLayoutGetter.refreshView();
        }
    }
}
