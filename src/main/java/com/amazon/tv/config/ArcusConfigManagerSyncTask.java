/*
 * Holds the preference key for the next sync time, the fallback TTL and the callback a sync round
 * uses to schedule the next check.
 */
package com.amazon.tv.config;

import com.amazon.tv.config.factory.RemoteConfigurationAndroidClientContextDecorator_Factory;
import com.amazon.tv.utils.Utils;

import java.util.concurrent.TimeUnit;

public final class ArcusConfigManagerSyncTask {
    public static final String TAG = Utils.safeTag("ArcusConfigManagerSyncTask");
    /**
     * Two hours expressed in minutes, i.e. 120.
     */
    public static final long MIN_CONFIGURATION_TTL_MINUTES = TimeUnit.HOURS.toMinutes(2);
    public final String mConfigExpiryKey;
    public final RemoteConfigurationAndroidClientContextDecorator_Factory remoteConfigurationAndroidClientContextDecoratorFactory;

    public ArcusConfigManagerSyncTask(String keyPrefix, RemoteConfigurationAndroidClientContextDecorator_Factory remoteConfigurationAndroidClientContextDecoratorFactory) {
        // E.g. prefix "app_" gives "app_NextSyncTimeInMillis", so different prefixes keep their
        // schedules apart.
        mConfigExpiryKey = keyPrefix + "NextSyncTimeInMillis";
        this.remoteConfigurationAndroidClientContextDecoratorFactory = remoteConfigurationAndroidClientContextDecoratorFactory;
    }

    public interface ISyncStatusCallback {
        /**
         * nextSyncTime is an absolute wall-clock time in milliseconds.
         */
        void scheduleForSync(long nextSyncTime, boolean success);
    }
}
