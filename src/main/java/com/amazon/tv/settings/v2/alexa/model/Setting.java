/*
 * Immutable key/value pair bound to JSON by Jackson, with value equality over both fields through
 * Commons Lang builders.
 */
package com.amazon.tv.settings.v2.alexa.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Setting {

    private static final String PROP_KEY = "key";
    private static final String PROP_VALUE = "value";

    private final String mKey;
    /**
     * The value is untyped, so equality and hashing depend on whatever type Jackson produced for
     * it.
     */
    private final Object mValue;

    public Setting(@JsonProperty(PROP_KEY) final String key, @JsonProperty(PROP_VALUE) final Object value) {
        mKey = key;
        mValue = value;
    }

    @Override
    public boolean equals(final Object o) {
        // Comparing exact classes means a subclass instance is never equal to a Setting, which
        // keeps equals symmetric.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        if (o == this) {
            return true;
        }

        Setting that = (Setting) o;
        return ((new EqualsBuilder())
                .append(mKey, that.mKey)
                .append(mValue, that.mValue))
                .isEquals();
    }

    @JsonProperty(PROP_KEY)
    public String getKey() {
        return mKey;
    }

    @JsonProperty(PROP_VALUE)
    public Object getValue() {
        return mValue;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal settings hash equally in sets
        // and maps.
        return (new HashCodeBuilder())
                .append(mKey)
                .append(mValue)
                .toHashCode();
    }
}
