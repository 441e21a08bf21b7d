/*
 * Ties a NetflixHelper.NetflixESNCallback to the activity; the class declares nothing beyond its
 * constructor.
 */
package com.amazon.tv.settings.v2.tv.applications;

public final class ApplicationsEsnCallback implements NetflixHelper.NetflixESNCallback {
    public final ApplicationsActivity this$0;

    public ApplicationsEsnCallback(ApplicationsActivity this$0) {
        this.this$0 = this$0;
    }
}
