/*
 * Specializes the base provider for a config that holds a treatment string and an enabled flag. It
 * wraps fetch and sync callbacks so each outcome also records a counter metric. It supplies a
 * default with treatment "C" and the flag off, and reports the feature as on only when the current
 * treatment is "T1" and the flag is set. Failure reasons are mapped to metric names, and the base
 * class then signals the orchestrator.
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

public abstract class BaseWeblabConfigProvider extends BaseConfigProvider<WeblabConfig> {

    public static final String TAG = Utils.getSafeTag("BaseWeblabConfigProvider");

    public BaseWeblabConfigProvider(Context context, BaseConfigProvider.ArcusConfigParams arcusConfig) {
        super(context, WeblabConfig.class, arcusConfig);
    }

    @Override
    public final void fetchConfig(ConfigFetchCallbackAdapter callback) {
        // The sync-count metric is recorded as soon as the sync is requested, whatever its later
        // outcome.
        super.fetchConfig(callback);
        recordMetric(Metrics.ARCUS_SYNC_COUNT);
    }

    @Override
    public final void onConfigurationModified(ConfigurationImpl configuration) {
        // The base handling runs first, so the orchestrator is signaled before the modified-count
        // metric is recorded.
        super.onConfigurationModified(configuration);
        recordMetric(Metrics.ARCUS_MODIFIED_COUNT);
    }

    @Override
    public final void onConfigurationUnmodified(ConfigurationImpl configuration) {
        super.onConfigurationUnmodified(configuration);
        recordMetric(Metrics.ARCUS_NOT_MODIFIED_COUNT);
    }

    public abstract void getFeatureName();

    /**
     * Reads the current config through getConfig on every call. For example, treatment "T1" with
     * isEnabled false gives false, and treatment "C" gives false whatever the flag.
     */
    public final boolean isFeatureEnabled() {
        WeblabConfig config = this.getConfig();
        boolean enabled = "T1".equals(config.getTreatment())
                && config.isEnabled();
        getFeatureName();
        Log.d(TAG, "Security Notifications Feature enabled: " + enabled + " (treatment=" + config.getTreatment() + ", isEnabled=" + config.isEnabled() + ")");
        return enabled;
    }

    public final void recordMetric(String metricName) {
        getFeatureName();
        // Each counter carries two dimensions: the metric name, and the feature name with all
        // whitespace removed.
        List<Pair<String, String>> metricDimensions = Arrays.asList(
                Pair.create("weblabArcusMetricKey", metricName),
                Pair.create("featureName", "Security Notifications Feature".replaceAll("\\s+", ""))
        );

        MinervaMetricHelper.recordCounterMetrics(mContext,"wu7pnosr",
                "1llz/2/06330460", "weblabArcusMetricValue", metricDimensions);
    }

    @Override
    public final WeblabConfig getDefaultConfig() {
        // This default is serialized into the manager's default configuration by the base
        // constructor and is returned when parsing meets malformed JSON, so in both cases
        // isFeatureEnabled stays false.
        return WeblabConfig.builder()
                .treatment("C")
                .isEnabled(false)
                .build();
    }

    /**
     * Reports the provider as enabled for every context.
     */
    @Override
    public final boolean isEnabled(Context context) {
        return true;
    }

    @Override
    public final void processConfig(WeblabConfig config) {
        getFeatureName();
        Log.i(TAG, "Security Notifications Feature config updated: treatment=" + config.getTreatment()
                + ", isEnabled=" + config.isEnabled());
    }

    @Override
    public final void handleConfigSyncFailure(final BaseConfigProvider.FailureReason failureReason) {
        final String metricName;
        // Each of the three current FailureReason values has its own counter; the default branch
        // covers any value without a case here.
        switch (failureReason) {
            case PARSE_EXCEPTION:
                metricName = Metrics.ARCUS_PARSE_EXCEPTION_COUNT;
                break;
            case SYNC_FAILURE:
                metricName = Metrics.ARCUS_FAILURE_COUNT;
                break;
            case THROTTLING:
                metricName = Metrics.ARCUS_THROTTLE_COUNT;
                break;
            default:
                getFeatureName();
                final String errorMessage = "Unknown failure reason when syncing with arcus for Security Notifications Feature";
                Log.wtf(TAG, errorMessage);
                metricName = Metrics.ARCUS_UNKNOWN_FAILURE_COUNT;
                break;
        }
        // The base call signals the orchestrator first, so completion does not wait for the metric
        // to be recorded.
        super.handleConfigSyncFailure(failureReason);
        recordMetric(metricName);
    }

    /**
     * Metric names sent as the value of the metric-key dimension.
     */
    private static class Metrics {
        public static final String ARCUS_SYNC_COUNT = "ArcusSyncCount";
        public static final String ARCUS_MODIFIED_COUNT = "ArcusConfigModified";
        public static final String ARCUS_NOT_MODIFIED_COUNT = "ArcusConfigNotModified";
        public static final String ARCUS_PARSE_EXCEPTION_COUNT = "ArcusConfigParseError";
        public static final String ARCUS_FAILURE_COUNT = "ArcusSyncFailure";
        public static final String ARCUS_THROTTLE_COUNT = "ArcusSyncThrottle";
        public static final String ARCUS_UNKNOWN_FAILURE_COUNT = "ArcusUnknownFailure";
    }
}
