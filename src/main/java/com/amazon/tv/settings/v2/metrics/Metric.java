/*
 * Describes one counter metric that cannot change once built: newBuilder fixes the app id and
 * schema id, setActionName adds the action name, and build copies all three values into a new
 * Metric.
 */
package com.amazon.tv.settings.v2.metrics;

/**
 * One counter metric: the Minerva app id and schema id it is recorded under, and its action name.
 */
public final class Metric {
    public final String mAppId;
    public final String mSchemaId;
    public final String mActionName;

    private Metric(String appId, String schemaId, String actionName) {
        mAppId = appId;
        mSchemaId = schemaId;
        mActionName = actionName;
    }

    public static Builder newBuilder(String appId, String schemaId) {
        return new Builder(appId, schemaId);
    }

    public static final class Builder {
        private final String mAppId;
        private final String mSchemaId;
        private String mActionName;

        Builder(String appId, String schemaId) {
            mAppId = appId;
            mSchemaId = schemaId;
        }

        /**
         * Returns this builder so calls can be chained; a later call replaces the earlier name.
         */
        public Builder setActionName(String actionName) {
            mActionName = actionName;
            return this;
        }

        /**
         * Each call returns a new Metric; if setActionName was never called, mActionName is null.
         */
        public Metric build() {
            return new Metric(mAppId, mSchemaId, mActionName);
        }
    }
}
