/*
 * Ties a NetflixHelper.NetflixESNCallback to the activity; the class declares nothing beyond its
 * constructor.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class ApplicationsEsnCallback implements NetflixHelper.NetflixESNCallback {
    public final ApplicationsActivity applicationsActivity;

    public ApplicationsEsnCallback(ApplicationsActivity applicationsActivity) {
        this.applicationsActivity = applicationsActivity;
    }
}
