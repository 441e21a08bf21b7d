/*
 * Looks up the AmazonUserManager once, at construction, and exposes it as a public final field.
 * The user service is fetched only when the package manager reports the system feature. If
 * fetching or casting it throws, a warning is logged and the field stays null.
 */
package com.amazon.fossettingsphotosaccessor.util;

import amazon.os.AmazonUserManager;

import android.content.Context;
import android.util.Log;

/**
 * Holds the AmazonUserManager when the device provides that system feature.
 */
public final class ProfileHelperImpl {

    private static final String SYSTEM_FEATURE_AMAZON_USER_MANAGER = "com.fireos.sdk.amazon_user_manager";
    private static final String TAG = ProfileHelperImpl.class.getSimpleName();

    /**
     * Null when the feature is absent or the lookup failed, so callers must check it before use.
     */
    public final AmazonUserManager amazonUserManager;

    public ProfileHelperImpl(final Context context) {
        boolean hasAmazonUserManager = false;
        final android.content.pm.PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(SYSTEM_FEATURE_AMAZON_USER_MANAGER)) {
            hasAmazonUserManager = true;
        }

        AmazonUserManager amazonUserManager = null;
        if (hasAmazonUserManager) {
            try {
                // The cast throws if the user service is some other type; the catch below turns
                // that into a warning.
                amazonUserManager = (AmazonUserManager)context.getSystemService(Context.USER_SERVICE);
            } catch (Exception exception) {
                Log.w(TAG, "Unable to get AmazonUserManager.");
            }
        }
        this.amazonUserManager = amazonUserManager;
    }
}
