/*
 * Makes the activity go back whenever the package move dialog is dismissed, however that happens,
 * reaching the activity through the PackageMoveObserver it was built with.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

final class PackageMoveDismissListener implements DialogInterface.OnDismissListener {
    final ApplicationsActivity.PackageMoveObserver observer;

    PackageMoveDismissListener(ApplicationsActivity.PackageMoveObserver packageMoveObserver) {
        this.observer = packageMoveObserver;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        this.observer.activity.onBackPressed();
    }
}
