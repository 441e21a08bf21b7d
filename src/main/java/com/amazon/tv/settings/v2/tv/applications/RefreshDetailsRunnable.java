/*
 * Refreshes the activity's details pane and, only on multi-model devices, also redraws the app
 * options layout.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class RefreshDetailsRunnable implements Runnable {
    public final ApplicationsActivity this$0;

    public RefreshDetailsRunnable(ApplicationsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.refreshDetailsPane();
        if (this.this$0.mIsMultiModelFTVDevice) {
            this.this$0.mAppOptionsLayoutGetter.refreshView();
        }
    }
}
