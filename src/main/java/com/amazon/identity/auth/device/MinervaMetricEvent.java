/*
 * Holds one metric event as public final fields, with subclasses supplying how it is emitted and
 * toString rendering all fields for logging. The nested builder gathers the same values, and
 * subclasses turn that state into an event through build. addCounter grows the builder's counter
 * text as comma-separated name=value pairs. The constructor puts Logger.defaultClientIdentifier in
 * place of an empty or null client identifier.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

/**
 * A metric event with the fields reported to Minerva.
 */
public abstract class MinervaMetricEvent {
    public final String eventName;
    public final String subEventName;
    public final String reasonCode;
    public final String url;
    public final Long count;
    public final Double durationMs;
    public final Boolean success;
    public final String clientIdentifier;
    /**
     * Free-form counter text; the builder's addCounter produces it as comma-separated name=value
     * pairs.
     */
    public final String counters;

    public MinervaMetricEvent(String eventName, String subEventName, String reasonCode, String url, Long count, Double durationMs, Boolean success, String clientIdentifier, String counters) {
        this.eventName = eventName;
        this.subEventName = subEventName;
        this.reasonCode = reasonCode;
        this.url = url;
        this.count = count;
        this.durationMs = durationMs;
        this.success = success;
        this.counters = counters;
        // An empty or null identifier falls back to Logger.defaultClientIdentifier, so the field
        // is never empty unless that default is.
        this.clientIdentifier = TextUtils.isEmpty(clientIdentifier) ? Logger.defaultClientIdentifier : clientIdentifier;
    }

    public abstract void emit();

    /**
     * @return Client identifier for attribution.
     */
    public final String getClientIdentifier() {
        return clientIdentifier;
    }

    @Override
    public final String toString() {
        // configKey and configValue always print the literal text null, and mapVersion always
        // prints a fixed string, because the class has no fields for them; null fields print as
        // null.
        StringBuilder sb = new StringBuilder();
        sb.append("MinervaMetricEvent{");
        sb.append("eventName='").append(eventName).append('\'');
        sb.append(", subEventName='").append(subEventName).append('\'');
        sb.append(", reasonCode='").append(reasonCode).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", configKey='").append("null").append('\'');
        sb.append(", configValue='").append("null").append('\'');
        sb.append(", count=").append(count);
        sb.append(", durationMs=").append(durationMs);
        sb.append(", success=").append(success);
        sb.append(", mapVersion='").append("20250923N").append('\'');
        sb.append(", clientIdentifier='").append(clientIdentifier).append('\'');
        sb.append(", counters='").append(counters).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static abstract class MetricEventBuilder<T extends MinervaMetricEvent> implements Buildable<T> {
        public String eventName;
        public String subEventName;
        public String reasonCode;
        public String url;
        public Long count;
        public Double durationMs;
        public Boolean success;
        public String clientIdentifier;
        public EventMetadata metadata;

        /**
         * Stays null until the first addCounter call, so a builder with no counters leaves it
         * null.
         */
        public StringBuilder counterText;

        /**
         * Add a counter value.
         */
        public final MetricEventBuilder addCounter(String counterName, Double counterValue) {
            // The first counter starts the text with no leading comma, and later ones append
            // ",name=value". For example, adding a with 1.0 and then b with 2.5 gives
            // "a=1.0,b=2.5".
            if (counterText == null) {
                counterText = new StringBuilder(counterName).append("=").append(counterValue);
            } else {
                counterText.append(",").append(counterName).append("=").append(counterValue);
            }

            // Returns the raw builder type so calls can be chained.
            return this;
        }

        /**
         * @return the built {@link MinervaMetricEvent}
         */
        public abstract T build();
    }

    public interface Buildable<T extends MinervaMetricEvent> {

    }
}
