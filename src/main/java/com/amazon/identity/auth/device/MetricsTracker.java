package com.amazon.identity.auth.device;

public abstract class MetricsTracker {

    public abstract double getPrimaryValue();
    public abstract double getSecondaryValue();

    /** Ends the measurement; the no-op tracker records nothing. */
    public void finish() {
    }

    /**
     * A No-op version of the {@link MetricsTracker}
     */
    public static final class NoOpMetricsTracker extends MetricsTracker {
        @Override
        public final double getPrimaryValue() {
            // Both getters return the fixed value -1, since this tracker records nothing.
            return -1;
        }

        @Override
        public final double getSecondaryValue() {
            return -1;
        }
    }
}
