package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;

/**
 * A config provider for security notifications weblab configuration that extends the BaseWeblabConfigProvider.
 */
public final class SecurityNotificationsWeblabConfigProvider extends BaseWeblabConfigProvider {

    // Remote config parameters for the security notifications weblab config
    public static final BaseConfigProvider.ArcusConfigParams SECURITY_NOTIFICATIONS_ARCUS_PARAMS = 
        new BaseConfigProvider.ArcusConfigParams(
            "arn:aws:remote-config:us-west-2:<AWS_ACCOUNT_ID>:appConfig:<SECURITY_NOTIFICATIONS_APP_CONFIG_ID>",
            "arn:aws:remote-config:us-west-2:<AWS_ACCOUNT_ID>:appConfig:<SECURITY_NOTIFICATIONS_APP_CONFIG_ID>",
            "securityNotificationsWeblabConfigVersion"
    );

    public SecurityNotificationsWeblabConfigProvider(final Context context) {
        super(context, SECURITY_NOTIFICATIONS_ARCUS_PARAMS);
    }

    @Override
    public String getConfigName() {
        // This name must stay unique among providers, because synced results are stored in a map
        // keyed by config name.
        return "SecurityNotificationsWeblabConfig";
    }

    @Override
    public void getFeatureName() {
    }
}
