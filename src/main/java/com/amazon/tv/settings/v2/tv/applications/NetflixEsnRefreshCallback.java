/*
 * Refreshes the activity's app options view once an ESN arrives, unless the activity is already
 * finishing, so a late callback does not touch a view that is going away.
 */
package com.amazon.tv.settings.v2.tv.applications;

final class NetflixEsnRefreshCallback implements NetflixHelper.NetflixESNCallback {
    final ApplicationsActivity activity;

    NetflixEsnRefreshCallback(ApplicationsActivity applicationsActivity) {
        this.activity = applicationsActivity;
    }

    @Override // com.amazon.tv.settings.v2.tv.applications.NetflixHelper.NetflixESNCallback
    public void onESNRetrieved() {
        if (!this.activity.isFinishing()) {
            this.activity.mAppOptionsLayoutGetter.refreshView();
        }
    }
}
