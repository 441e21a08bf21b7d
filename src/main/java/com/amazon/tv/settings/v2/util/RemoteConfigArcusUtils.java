package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.remoteconfig.BaseConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONObject;

/**
 * Helpers for the Arcus (remote configuration) fetchers that work outside the config providers.
 */
public final class RemoteConfigArcusUtils {
    public static final String TAG = Utils.getSafeTag("RemoteConfigArcusUtils");

    /** The settings app's own config, the same one SettingsConfigProvider reads. */
    public static final BaseConfigProvider.ArcusConfigParams SETTINGS_ARCUS_PARAMS =
            SettingsConfigProvider.SETTINGS_ARCUS_PARAMS;

    private RemoteConfigArcusUtils() {
    }

    /** Answer of a fetch: the fetched config, or a failure (sync failed or was throttled). */
    public interface ConfigFetchCallback<T> {
        void onSuccess(T config);

        void onFailure();
    }

    /**
     * The manager of the config named by the params, with the given default. The test ARN is used
     * only when the params' system property is "test", as the config providers do.
     */
    public static RemoteConfigurationManager createOrGetRemoteConfigurationManager(Context context,
            JSONObject defaultConfig, BaseConfigProvider.ArcusConfigParams params) {
        String testConfig = SystemPropertyUtil.getProperty(params.getTestConfigSysPropertyKey(), null);
        String arn = "test".equals(testConfig) ? params.getTestArn() : params.getProdArn();
        Log.d(TAG, "Remote configuration manager for " + arn);
        return new RemoteConfigurationManager.Builder(context, arn)
                .withDefaultConfiguration(defaultConfig)
                .createOrGet();
    }
}
