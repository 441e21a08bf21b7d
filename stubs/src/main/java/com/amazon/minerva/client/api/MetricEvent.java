/*
 * Stand-in for the Minerva metrics client library (com.amazon.minerva.client.api): a metric event
 * holding its fields in memory until a client records it.
 */
package com.amazon.minerva.client.api;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MetricEvent {
    public final String mAppId;
    public final String mSchemaId;
    public final Map<String, Object> mFields = new LinkedHashMap<>();
    public final Set<Predefined> mPredefined = new LinkedHashSet<>();
    /** The values of the asked-for device facts, filled in when a client records the event. */
    public final Map<Predefined, String> mPredefinedValues = new LinkedHashMap<>();

    public MetricEvent(String appId, String schemaId) {
        mAppId = appId;
        mSchemaId = schemaId;
    }

    public void addLong(String key, long value) {
        mFields.put(key, value);
    }

    public void addString(String key, String value) {
        mFields.put(key, value);
    }

    public void addDouble(String key, double value) {
        mFields.put(key, value);
    }

    public void addBoolean(String key, boolean value) {
        mFields.put(key, value);
    }

    public void addPredefined(Predefined predefined) {
        mPredefined.add(predefined);
    }

    @Override
    public String toString() {
        return mAppId + "/" + mSchemaId + " " + mFields + " " + (mPredefinedValues.isEmpty() ? mPredefined : mPredefinedValues);
    }
}
