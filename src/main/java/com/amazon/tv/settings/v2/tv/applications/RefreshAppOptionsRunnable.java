/*
 * Redraws the activity's app options layout when run, and does nothing else.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class RefreshAppOptionsRunnable implements Runnable {
    public final ApplicationsActivity applicationsActivity;

    public RefreshAppOptionsRunnable(ApplicationsActivity applicationsActivity) {
        this.applicationsActivity = applicationsActivity;
    }

    @Override
    public final void run() {
        this.applicationsActivity.mAppOptionsLayoutGetter.refreshView();
    }
}
