/*
 * Ties a NetflixHelper.NetflixESNCallback to the activity: once an ESN arrives it refreshes the
 * activity's app options, unless the activity is already finishing.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class ApplicationsEsnCallback implements NetflixHelper.NetflixESNCallback {
    public final ApplicationsActivity applicationsActivity;

    public ApplicationsEsnCallback(ApplicationsActivity applicationsActivity) {
        this.applicationsActivity = applicationsActivity;
    }

    @Override
    public void onESNRetrieved() {
        if (!this.applicationsActivity.isFinishing()) {
            this.applicationsActivity.mAppOptionsLayoutGetter.refreshView();
        }
    }
}
