/*
 * Base for providers that fetch a typed configuration from a remote configuration service and
 * deserialize it with Gson. The constructor picks a production or test ARN from a system property,
 * builds or reuses a manager seeded with the serialized default config, and attaches request
 * attributes. fetchConfig stores the callback and starts a sync with this object as listener. The
 * sync callbacks parse the result and report success or failure to the orchestrator reached
 * through that stored callback.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.util.UserLocationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.AttributesImpl;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfigProvider<T> implements ConfigProvider<T>,
        ConfigurationSyncCallback {
    public static final String TAG = Utils.getSafeTag("BaseConfigProvider");
    @Getter
    public final Context mContext;
    @Getter
    public final Class<T> mConfigClass;
    @Getter
    public final RemoteConfigurationManager remoteConfigManager;
    /**
     * Set by fetchConfig; while it is null, sync results are still parsed but no orchestrator is
     * notified.
     */
    public ConfigFetchCallback<T> mCallback;

    public enum FailureReason {
        PARSE_EXCEPTION,
        SYNC_FAILURE,
        THROTTLING
    }


    public BaseConfigProvider(Context context, Class<T> configClass, ArcusConfigParams configParams) {
        mContext = context;
        mConfigClass = configClass;

        final String remoteConfigArn;
        // getDefaultConfig is overridable and called from this constructor, so a subclass
        // implementation runs before that subclass's own fields are initialized and must not
        // depend on them.
        final JSONObject defaultConfigJson = convertToJsonObject(getDefaultConfig());

        final String testConfigSysPropertyValue = SystemPropertyUtil
                .getProperty(configParams.getTestConfigSysPropertyKey(), null);

        // Only the exact value "test" selects the test ARN; an unset property or any other value
        // selects production.
        remoteConfigArn = "test".equals(testConfigSysPropertyValue)
                ? configParams.getTestArn()
                : configParams.getProdArn();

        Log.d(TAG, "Instantiating Arcus config manager for " +
                "remoteConfigArn = " + remoteConfigArn +
                " with configName: " + getConfigName() +
                " defaultConfiguration = " + defaultConfigJson);

        RemoteConfigurationManager.Builder builder = new RemoteConfigurationManager.Builder(
                    context, remoteConfigArn);

        builder.withDefaultConfiguration(defaultConfigJson);
        remoteConfigManager = builder.createOrGet();

        // Any failure here, such as in the account lookup, is only logged; attributes added before
        // the failure stay, and the provider remains usable.
        try {
            //Setting Arcus attributes
            String account = new MAPAccountManager(context).getAccount();
            String customerId = account;
            String sessionId = Utils.generateSessionId(customerId);
            AttributesImpl attributes = remoteConfigManager.mAttributes;

            // customerId is added only when an account exists, but sessionId is always added, even
            // when it was generated from a null customer id.
            if (customerId != null) attributes.addAttributePrivate(customerId, "customerId");
            attributes.addAttributePrivate(sessionId, "sessionId");

            DeviceInfo.getInstance();
            String deviceType = SystemPropertyUtil.getProperty("ro.product.config.type");
            if(deviceType != null && !deviceType.isEmpty()) {
                attributes.addAttributePrivate(deviceType, "deviceType");
            }
            String pfm = UserLocationManager.getPreferredMarketplace();
            if (pfm != null) attributes.addAttributePrivate(pfm, "pfm");

            Log.i(TAG, String.format("Arcus Attributes : PFM: %s, customerId: %s, sessionId: %s", pfm, customerId, sessionId));

        } catch (Exception e) {
            Log.e(TAG,"Error setting remote config attributes",e);
        }
    }

    @Override
    public void fetchConfig(ConfigFetchCallbackAdapter callback) {
        // The adapter is cast to ConfigFetchCallback, so a callback class that doesn't implement
        // it throws ClassCastException before any sync starts. It must be stored before sync
        // because the listener methods read it.
        this.mCallback = (ConfigFetchCallback) callback;
        remoteConfigManager.sync(this);
        Log.i(TAG, "Syncing latest configuration from arcus for config " + getConfigName());
    }

    @Override
    public final T getConfig() {
        // Reads whatever configuration the manager currently holds, without waiting for a sync,
        // and parses it the same way as sync results.
        final ConfigurationImpl arcusConfiguration = remoteConfigManager.openConfiguration();
        Log.i(TAG, "Using Arcus Config for " + getConfigName());

        final T config = parseConfiguration(arcusConfiguration);
        Log.d(TAG, "Current config for " + getConfigName() + ": " + config.toString());
        return config;
    }

    @Override
    public String getConfigName() {
        // The orchestrator keys fetched configs by this name, so two providers with the same
        // config class would overwrite each other's entry.
        return mConfigClass.getSimpleName();
    }

    /**
     * Reaches the orchestrator through the adapter's syncCallback, runs that provider's
     * processConfig, and stores the config under the provider's name. The finally block makes sure
     * the orchestrator hears that the provider finished even when processing or storing throws.
     */
    public void handleConfigSyncSuccess(final T config) {
        Log.d(TAG, "Resolved config for " + getConfigName() + ": " + config.toString());
        if (mCallback != null) {
            ProviderSyncCallback callback = ((ConfigFetchCallbackAdapter) mCallback).syncCallback;
            Log.i(ConfigSyncOrchestrator.TAG, callback.provider.getConfigName() + " fetched successfully");
            try {
                callback.provider.processConfig(config);
                // The lock is the map itself, so every other writer of mFetchedConfigs must
                // synchronize on the same object.
                synchronized (callback.orchestrator.mFetchedConfigs) {
                    ProviderSyncCallback fetchTask = callback;
                    fetchTask.orchestrator.mFetchedConfigs.put(fetchTask.provider.getConfigName(), config);
                }
            } catch (Exception e) {
                Log.e(ConfigSyncOrchestrator.TAG, "Error processing " + callback.provider.getConfigName(), e);
            } finally {
                callback.orchestrator.onProviderSyncFinished();
            }
        }
    }

    /**
     * Only logs and signals completion; no entry is written to the fetched-config map for this
     * config name.
     */
    public void handleConfigSyncFailure(final FailureReason failureReason) {
        if (mCallback != null) {
            ProviderSyncCallback callback = ((ConfigFetchCallbackAdapter) mCallback).syncCallback;
            ProviderSyncCallback fetchTask = callback;
            Log.e(ConfigSyncOrchestrator.TAG, fetchTask.provider.getConfigName() + " fetch failed");
            fetchTask.orchestrator.onProviderSyncFinished();
        }
    }

    /**
     * Parses the given ConfigurationImpl object into a config of type T.
     *
     * @param configuration the configuration object containing the JSON string
     *                      representation of the config
     * @return the parsed configuration object of type T
     */
    public T parseConfiguration(final ConfigurationImpl configuration) {
        // Only JsonSyntaxException is caught; malformed JSON yields the default config instead of
        // an exception.
        try {
            Log.d(TAG, "Parsing configuration for " + getConfigName() + ": " + configuration.json);
            return new Gson().fromJson(configuration.json, mConfigClass);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Unable to deserialize configuration for " + getConfigName(), e);
            return getDefaultConfig();
        }
    }

    @Override
    public void onConfigurationModified(ConfigurationImpl configuration) {
        Log.i(TAG, getConfigName() + " configuration modified");
        try {
            final T config = parseConfiguration(configuration);
            // A null parse result, which Gson returns for empty JSON, is neither processed nor
            // reported.
            if (config != null) {
                processConfig(config);
                handleConfigSyncSuccess(config);

            }
        } catch (final Exception e) {
            Log.e(TAG, "Error processing modified configuration for " + getConfigName(), e);
            handleConfigSyncFailure(FailureReason.PARSE_EXCEPTION);
        }
    }

    @Override
    public void onConfigurationUnmodified(ConfigurationImpl configuration) {
        Log.i(TAG, getConfigName() + " configuration unmodified");
        try {
            final T config = parseConfiguration(configuration);
            if (config != null) {
                handleConfigSyncSuccess(config);
            }
        } catch (final Exception e) {
            Log.e(TAG, "Error processing unmodified configuration for " + getConfigName(), e);
            handleConfigSyncFailure(FailureReason.PARSE_EXCEPTION);
        }
    }

    @Override
    public final void onFailure(final Exception exception) {
        Log.e(TAG, getConfigName() + " configuration sync failed", exception);
        handleConfigSyncFailure(FailureReason.SYNC_FAILURE);
    }

    /**
     * A throttle is reported as a failure; the wait period is only logged, and no retry is
     * scheduled here.
     */
    @Override
    public final void onThrottle(final long waitPeriodMillis) {
        Log.i(TAG, getConfigName() + " configuration sync throttled, wait period (ms): " + waitPeriodMillis);
        handleConfigSyncFailure(FailureReason.THROTTLING);
    }

    /**
     * Round-trips the config through Gson into org.json; on failure, an empty JSON object becomes
     * the manager's default configuration.
     */
    public JSONObject convertToJsonObject(T config) {
        try {
            return new JSONObject(new Gson().toJson(config));
        } catch (JSONException e) {
            Log.e(TAG, "Error converting config to JSONObject", e);
            return new JSONObject();
        }
    }

    @Getter
    @AllArgsConstructor
    public static final class ArcusConfigParams {
        public final String prodArn;
        public final String testArn;
        public final String testConfigSysPropertyKey;
    }
}
