/*
 * Dismiss listener for a dialog owned by a PackageMoveObserver. However the dialog is closed, it
 * runs the outer activity's onBackPressed, so closing the dialog also goes down the activity's
 * back path.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

public final class ApplicationsActivity$PackageMoveObserver$2 implements DialogInterface.OnDismissListener {
    public final ApplicationsActivity.PackageMoveObserver this$1;

    public ApplicationsActivity$PackageMoveObserver$2(ApplicationsActivity.PackageMoveObserver this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.this$1.this$0.onBackPressed();
    }
}
