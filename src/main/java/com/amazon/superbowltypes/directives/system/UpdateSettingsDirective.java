package com.amazon.superbowltypes.directives.system;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Update settings directive.
 */
public class UpdateSettingsDirective {
    private static final int HASH_COEFFICIENT = 31;

    /**
     * A key/value pair. The value stays an untyped Object, so the JSON value's type passes through
     * unchanged.
     */
    public static class Setting {
        private static final String PROP_KEY = "key";
        private static final String PROP_VALUE = "value";

        private final String mKey;
        private final Object mValue;

        /**
         * Constructor
         */
        public Setting(
                @JsonProperty(PROP_KEY) String key,
                @JsonProperty(PROP_VALUE) Object value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            Setting rhs = (Setting) obj;
            // Expects a non-null key and value. A null in either throws NullPointerException here
            // and in hashCode.
            return mKey.equals(rhs.mKey) && mValue.equals(rhs.mValue);
        }

        /**
         * Returns the key for this setting.
         *
         * @return Key.
         */
        @JsonProperty(PROP_KEY)
        public String getKey() {
            return mKey;
        }

        /**
         * Returns the value for this setting.
         *
         * @return Value.
         */
        @JsonIgnore
        public String getValue() {
            // Text form of the value, excluded from JSON so the value is written only once, by
            // getValueAsObject. Throws NullPointerException when the value is null.
            return mValue.toString();
        }

        /**
         * Returns the raw value object for this setting.
         *
         * @return Value.
         */
        @JsonProperty(PROP_VALUE)
        public Object getValueAsObject() {
            return mValue;
        }

        @Override
        public int hashCode() {
            int result = mKey.hashCode();
            // Uses the same fields as equals. For example, key hash 7 and value hash 2 give 31 * 7
            // + 2 = 219.
            result = HASH_COEFFICIENT * result + mValue.hashCode();
            return result;
        }
    }

    private static final String NAMESPACE = "System";
    private static final String NAME = "UpdateSettings";
    private static final String PROP_SETTINGS = "settings";

    /**
     * Stored and returned as given, with no copy. It is null when the JSON has no settings
     * property.
     */
    private final Setting[] mSettings;

    /**
     * Constructor
     */
    public UpdateSettingsDirective(@JsonProperty(PROP_SETTINGS) Setting[] settings) {
        mSettings = settings;
    }

    /**
     * Returns an array of settings with their key and values to be updated.
     *
     * @return Array of settings to be updated
     */
    @JsonProperty(PROP_SETTINGS)
    public Setting[] getSettings() {
        return mSettings;
    }

    public String provideName() {
        return NAME;
    }

    public String provideNamespace() {
        return NAMESPACE;
    }
}
