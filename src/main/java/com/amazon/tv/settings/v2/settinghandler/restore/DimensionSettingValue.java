/*
 * An immutable value for one restored setting under one dimension: the raw string value plus the
 * dimension type, dimension key and version it was saved with. Instances come from
 * DimensionSettingValueBuilder. Its build method fills any unset dimension field with a basic
 * default, so a value built with only settingValue lands in the slot that
 * RestoreHelper.getDefaultDimensionSettingValue reads.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import lombok.Getter;

/**
 * The fields are package-private and final, and the restore handlers and RestoreHelper read them
 * directly. The constructor is package-private as well, so code outside this package goes through
 * the builder.
 */
@Getter
public final class DimensionSettingValue {
    /**
     * Holds the raw saved string, which each handler parses per key as an integer, float, boolean
     * or locale code. It can be null, because build supplies no default for it.
     */
    final String settingValue;
    final String dimensionType;
    final String dimensionKey;
    final String version;

    @SuppressFBWarnings(justification = "generated code")
    DimensionSettingValue(final String settingValue, final String dimensionType, final String dimensionKey,
            final String version) {
        this.settingValue = settingValue;
        this.dimensionType = dimensionType;
        this.dimensionKey = dimensionKey;
        this.version = version;
    }

    public static DimensionSettingValueBuilder builder() {
        return new DimensionSettingValueBuilder();
    }

    @SuppressFBWarnings(justification = "generated code")
    public static final class DimensionSettingValueBuilder {
        @SuppressFBWarnings
        public String settingValue;
        @SuppressFBWarnings
        private String dimensionType;
        @SuppressFBWarnings
        private boolean dimensionType$set;
        @SuppressFBWarnings
        private String dimensionKey;
        @SuppressFBWarnings
        private boolean dimensionKey$set;
        @SuppressFBWarnings
        private String version;
        @SuppressFBWarnings
        private boolean version$set;

        @SuppressFBWarnings(justification = "generated code")
        public DimensionSettingValueBuilder() {
        }

        /**
         * Worked example: assign settingValue = "1" on a new builder and call build with nothing
         * else set. The result has type DEFAULT, key DEFAULT_DIMENSION_KEY and version "1", which
         * is the basic value. settingValue is a plain public field with no flag, so it stays null
         * if never assigned.
         */
        @SuppressFBWarnings(justification = "generated code")
        public final DimensionSettingValue build() {
            String dimensionType$value;
            if (this.dimensionType$set) {
                dimensionType$value = this.dimensionType;
            } else {
                dimensionType$value = "DEFAULT";
            }
            String dimensionKey$value;
            if (this.dimensionKey$set) {
                dimensionKey$value = this.dimensionKey;
            } else {
                dimensionKey$value = "DEFAULT_DIMENSION_KEY";
            }
            String version$value;
            if (this.version$set) {
                version$value = this.version;
            } else {
                version$value = "1";
            }
            return new DimensionSettingValue(this.settingValue,
                    dimensionType$value, dimensionKey$value, version$value);
        }

        @SuppressFBWarnings(justification = "generated code")
        public final DimensionSettingValueBuilder settingValue(final String settingValue) {
            this.settingValue = settingValue;
            return this;
        }

        public final DimensionSettingValueBuilder dimensionType(final String dimensionType) {
            this.dimensionType = dimensionType;
            this.dimensionType$set = true;
            return this;
        }

        @SuppressFBWarnings(justification = "generated code")
        public final DimensionSettingValueBuilder dimensionKey(final String dimensionKey) {
            this.dimensionKey = dimensionKey;
            this.dimensionKey$set = true;
            return this;
        }

        @SuppressFBWarnings(justification = "generated code")
        public final DimensionSettingValueBuilder version(final String version) {
            this.version = version;
            this.version$set = true;
            return this;
        }

        /**
         * Prints the builder's raw fields, so an unset dimensionType shows as null here even
         * though build would supply DEFAULT.
         */
        @Override
        @SuppressFBWarnings(justification = "generated code")
        public final String toString() {
            return "DimensionSettingValue.DimensionSettingValueBuilder(settingValue="
                    + this.settingValue + ", dimensionType=" + this.dimensionType + ", dimensionKey="
                    + this.dimensionKey + ", version=" + this.version + ")";
        }
    }
}
