/*
 * Redraws the activity's app options layout when run, and does nothing else.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class RefreshAppOptionsRunnable implements Runnable {
    public final ApplicationsActivity this$0;

    public RefreshAppOptionsRunnable(ApplicationsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.mAppOptionsLayoutGetter.refreshView();
    }
}
