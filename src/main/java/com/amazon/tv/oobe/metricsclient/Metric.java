/*
 * Metric key made of a name plus extra pivot pairs, with equality and hashing over both fields.
 */
package com.amazon.tv.oobe.metricsclient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Value
@Accessors(prefix = "m")
public class Metric {

    @NonNull
    public String mMetricName;
    @NonNull
    @Getter
    public Map<String, String> mAdditionalPivots;

    /**
     * Starts with an empty, mutable HashMap of pivots.
     */
    public Metric(String metricName) {
        mMetricName = metricName;
        mAdditionalPivots = new HashMap<>();
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMetricName, mAdditionalPivots);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        final Metric other = (Metric) object;
        return mMetricName.equals(other.mMetricName) && mAdditionalPivots.equals(other.mAdditionalPivots);
    }
}
