package com.amazon.tv.settings.v2.search;

import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.util.Callback;

/**
 * Variant 0 expects a Callback and reports failure; any other variant expects an
 * ApplicationsActivity and refreshes its app list.
 */
public final class FailureOrRefreshRunnable implements Runnable {
    public final int variant;
    public final Object target;

    public FailureOrRefreshRunnable(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.variant;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((Callback) obj).onFailure();
                return;
            default:
                ((ApplicationsActivity) obj).mAppListLayoutGetter.refreshView();
                return;
        }
    }
}
