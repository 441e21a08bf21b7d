/*
 * Supplies the subscription management config to BaseConfigProvider. It is enabled only when the
 * weblab treatment check returns true, and its fallback is a SubscriptionManagementConfig with an
 * empty ingress list. Each sync stage (fetch start, modified, unmodified and failure) records a
 * count metric through recordCounterMetricForSubscriptionMgmtConfig, either before or after
 * handing off to the base class. Every metric carries two dimensions: the event name and a fixed
 * fireTVSettings ingress type.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.util.Arrays;
import java.util.List;

/**
 * This class takes care of the subscription management config attributes fetched from arcus.
 * This is driven by the arcus appId and profileId mentioned here.
 *
 * In case a new config attribute needs to be added. Append/Remove/Alter attributes in {@link com.amazon.tv.settings.v2.remoteconfig.SubscriptionManagementConfig}
 */
public final class SubscriptionManagementConfigProvider extends BaseConfigProvider {

    public static final String TAG = Utils.getSafeTag(SubscriptionManagementConfigProvider.class.getSimpleName());
    public static final ArcusConfigParams SUBSCRIPTION_MANAGEMENT_ARCUS_PARAMS =
            new ArcusConfigParams(
                "arn:aws:remote-config:us-west-2:000000000000:appConfig:subscription-config-a",
                "arn:aws:remote-config:us-west-2:000000000001:appConfig:subscription-config-b",
                    "sub-mgmt-supported-devices");

    public SubscriptionManagementConfigProvider(final Context context) {
        // The base class receives SubscriptionManagementConfig.class together with the identifiers
        // and key defined above.
        super(context, SubscriptionManagementConfig.class, SUBSCRIPTION_MANAGEMENT_ARCUS_PARAMS);
    }

    @Override
    public boolean isEnabled(final Context context) {
        boolean enabled;
        try {
            // Any exception thrown by the weblab check is logged and treated as disabled rather
            // than passed to the caller.
            enabled = Utils.isWeblabTreatmentSetToT1(context, "FTV_SETTINGS_TIGRIS_MANAGEMENT_V2_1194963");
        } catch (Exception ex) {
            enabled = false;
            Log.e(TAG, "Error while checking weblab treatment", ex);
        }
        return enabled;
    }

    @Override
    public Object getDefaultConfig() {
        // The builder default gives an empty ftvSettingsIngress list, never null.
        return SubscriptionManagementConfig.builder().build();
    }

    @Override
    public void onConfigurationModified(final ConfigurationImpl configuration) {
        // Recorded before delegating, so the count survives an exception in the base handling.
        recordCounterMetricForSubscriptionMgmtConfig("SubscriptionMmgtConfigSyncSuccess_ModifiedConfig");
        super.onConfigurationModified(configuration);
    }

    @Override
    public void onConfigurationUnmodified(final ConfigurationImpl configuration) {
        recordCounterMetricForSubscriptionMgmtConfig("SubscriptionMmgtConfigSyncSuccess_UnModifiedConfig");
        super.onConfigurationUnmodified(configuration);
    }

    @Override
    public void handleConfigSyncFailure(final BaseConfigProvider.FailureReason failureReason) {
        String arcusSyncCounterKey;
        // For example, SYNC_FAILURE records SubscriptionMmgtConfigSyncFailed; an unrecognised
        // reason is logged with Log.wtf and counted as SubscriptionMmgtConfigSyncUnknownError.
        switch(failureReason) {
            case PARSE_EXCEPTION:
                arcusSyncCounterKey = "SubscriptionMmgtConfigReturnedAsNull";
                break;
            case SYNC_FAILURE:
                arcusSyncCounterKey = "SubscriptionMmgtConfigSyncFailed";
                break;
            case THROTTLING:
                arcusSyncCounterKey = "SubscriptionMmgtConfigSyncThrottled";
                break;
            default:
                Log.wtf(TAG, "Unknown failure reason when syncing with arcus");
                arcusSyncCounterKey = "SubscriptionMmgtConfigSyncUnknownError";
                break;
        }

        // Recorded before delegating, whichever branch chose the key.
        recordCounterMetricForSubscriptionMgmtConfig(arcusSyncCounterKey);

        super.handleConfigSyncFailure(failureReason);
    }

    @Override
    public void processConfig(Object u) {
        SubscriptionManagementConfig config = (SubscriptionManagementConfig) u;
    }

    @Override
    public void fetchConfig(final ConfigFetchCallbackAdapter callback) {
        super.fetchConfig(callback);
        // Counted only after super.fetchConfig returns, so a throwing fetch records no sync count.
        recordCounterMetricForSubscriptionMgmtConfig("SubscriptionMmgtConfigSyncCount");
    }

    private void recordCounterMetricForSubscriptionMgmtConfig(final String counterMetricValue) {
        // Two dimensions per metric; for a throttled sync these are
        // eventName=SubscriptionMmgtConfigSyncThrottled and ingressType=fireTVSettings.
        // Arrays.asList returns a fixed-size list.
        final List<Pair<String, String>> dimensions = Arrays.asList(
                Pair.create("eventName", counterMetricValue),
                Pair.create("ingressType", "fireTVSettings"));

        // Recorded under the metric name count using this provider's own metrics group and schema.
        MinervaMetricHelper.recordCounterMetrics(
            mContext,
            "SUBSCRIPTION_METRICS_GROUP_ID",
            "SUBSCRIPTION_METRICS_SCHEMA_ID",
            "count",
            dimensions
        );
    }
}
