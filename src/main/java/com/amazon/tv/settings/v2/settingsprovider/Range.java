/*
 * Holds an immutable min, step and max, made only through its Builder, since the constructor is
 * private and the fields have only getters.
 */
package com.amazon.tv.settings.v2.settingsprovider;

/**
 * Min, step and max of a number setting.
 */
public final class Range {
    private final int min;
    private final int step;
    private final int max;

    private Range(int min, int step, int max) {
        this.min = min;
        this.step = step;
        this.max = max;
    }

    public static Builder builder() {
        return new Builder();
    }

    public final int getMin() {
        return min;
    }

    public final int getStep() {
        return step;
    }

    public final int getMax() {
        return max;
    }

    /**
     * Any bound left unset stays 0, and build neither checks nor orders the values, so a Range
     * with min above max or a step of 0 can be made.
     */
    public static final class Builder {
        private int min;
        private int step;
        private int max;

        public final Builder min(int min) {
            this.min = min;
            return this;
        }

        public final Builder step(int step) {
            this.step = step;
            return this;
        }

        public final Builder max(int max) {
            this.max = max;
            return this;
        }

        /**
         * Each call makes a new Range from the builder's current fields, so one builder can
         * produce several ranges.
         */
        public final Range build() {
            return new Range(min, step, max);
        }
    }
}
