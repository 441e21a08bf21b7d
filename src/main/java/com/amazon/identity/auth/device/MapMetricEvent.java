/*
 * Turns the common metric fields into a MetricEvent for the remote metrics client and records it.
 * The builder passes its fields to the constructor. The constructor picks a metadata config,
 * creates the event from that config's group and schema ids, and adds device dimensions, a fixed
 * version string, the client identifier and an occurrence of 1. It then adds each optional field
 * only when it is present and non-empty. emit hands the finished event to the client only if one
 * is available.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.identity.platform.metric.minerva.client.RemoteMAPMetricsHelper;
import com.amazon.minerva.client.thirdparty.api.MetricEvent;
import com.amazon.minerva.client.thirdparty.api.Predefined;

public final class MapMetricEvent extends MinervaMetricEvent {

    public static final class MetricEventBuilder extends
            MinervaMetricEvent.MetricEventBuilder {
        @Override
        public final MinervaMetricEvent build() {
            // A null counter buffer becomes an empty string, so the constructor leaves out the
            // counters field.
            return new MapMetricEvent(eventName, subEventName, reasonCode,
                    url, count, durationMs, success, clientIdentifier,
                    (counterText == null) ? "" : counterText.toString(),
                    metadata);
        }
    }

    public final EventMetadata metricConfig;
    /**
     * Fully built by the constructor; emit records this same instance each time it runs.
     */
    public final MetricEvent metricEvent;

    public MapMetricEvent(String eventName, String subEventName,
            String reasonCode, String url, Long count, Double durationMs,
            Boolean success, String clientIdentifier, String counterText,
            EventMetadata eventMetadata) {
        super(eventName, subEventName, reasonCode, url, count, durationMs,
                success, clientIdentifier, counterText);

        if (MetricsFlags.enabled) {
            // do nothing
        }

        // With null metadata the default config supplies the group id, the schema id and the
        // counters switch.
        if (eventMetadata == null) {
            metricConfig = DefaultMetricConfig.INSTANCE;
        } else {
            metricConfig = eventMetadata;
        }

        metricEvent = new MetricEvent(metricConfig.getGroupId(),
                metricConfig.getSchemaId());
        metricEvent.addPredefined(Predefined.PLATFORM);
        metricEvent.addPredefined(Predefined.BUILD_TYPE);
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.MODEL);
        metricEvent.addPredefined(Predefined.HARDWARE);
        metricEvent.addPredefined(Predefined.TIME_ZONE);
        metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);

        metricEvent.addString("map_version", "20250923N");
        metricEvent.addString("client_identifier", getClientIdentifier());
        metricEvent.addLong("occurrence", 1L);

        if (!TextUtils.isEmpty(eventName)) {
            metricEvent.addString("event_name", eventName);
        }

        if (!TextUtils.isEmpty(subEventName)) {
            metricEvent.addString("subevent_name", subEventName);
        }

        if (success != null) {
            metricEvent.addString("success", success.toString());
        }

        // Count always gets a value, for example null gives 1 and 5 gives 5, while occurrence
        // stays 1.
        if (count != null) {
            metricEvent.addLong("count", count.longValue());
        } else {
            metricEvent.addLong("count", 1L);
        }

        if (durationMs != null) {
            metricEvent.addDouble("duration_ms", durationMs.doubleValue());
        }

        if (!TextUtils.isEmpty(reasonCode)) {
            metricEvent.addString("reason_code", reasonCode);
        }

        if (!TextUtils.isEmpty(url)) {
            metricEvent.addString("url", url);
        }

        if (!TextUtils.isEmpty(null)) {
            metricEvent.addString("config_key", null);
        }

        if (!TextUtils.isEmpty(null)) {
            metricEvent.addString("config_value", null);
        }

        // Counters are added only when the text is non-empty and the config's
        // shouldIncludeCounters returns true.
        if (!TextUtils.isEmpty(counterText) && metricConfig.shouldIncludeCounters()) {
            // Only add counters if the Metadata says to do so
            metricEvent.addString("counters", counterText);
        }

    }

    @Override
    public final void emit() {
        // With no client the event is dropped without any error.
        if (RemoteMAPMetricsHelper.getClient() != null) {
            RemoteMAPMetricsHelper.getClient().record(metricEvent);
        }
    }
}
