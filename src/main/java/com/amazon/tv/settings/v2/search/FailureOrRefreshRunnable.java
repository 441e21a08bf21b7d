/*
 * Either reports failure to a Callback (variant 0) or, for any other variant, asks an applications
 * activity's list layout getter to refresh its view.
 */
package com.amazon.tv.settings.v2.search;

import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.util.Callback;

public final class FailureOrRefreshRunnable implements Runnable {
    public final int variant;
    public final Object target;

    public FailureOrRefreshRunnable(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                ((Callback) this.target).onFailure();
                return;
            default:
                ((ApplicationsActivity) this.target).mAppListLayoutGetter.refreshView();
                return;
        }
    }
}
