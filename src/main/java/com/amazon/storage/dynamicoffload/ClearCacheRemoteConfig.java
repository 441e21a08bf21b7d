/*
 * Chooses which remote configuration identifier to sync from: the beta one when the
 * ClearCacheConfig system property equals "beta", and the production one otherwise.
 */
package com.amazon.storage.dynamicoffload;

import android.util.Log;

import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class ClearCacheRemoteConfig {
    public static final String TAG = Utils.getSafeTag("ClearCacheRemoteConfig");

    public static String getArcusConfigID() {
        // A missing property or any other value compares unequal and selects the production
        // identifier.
        boolean isBetaSticker = "beta".equals(SystemPropertyUtil.getProperty("ClearCacheConfig", null));
        if (isBetaSticker) {
            Log.i(TAG, "Using beta config");
            return "arn:aws:remote-config:us-west-2:<ACCOUNT_ID>:appConfig:<BETA_APP_CONFIG_ID>";
        } else {
            Log.i(TAG, "Using Prod config");
            return "arn:aws:remote-config:us-west-2:<ACCOUNT_ID>:appConfig:<PROD_APP_CONFIG_ID>";
        }
    }

}
