/*
 * Keeps running totals per metric name in a process-wide concurrent map and logs each name as it
 * changes. The counting aliases each add one, and timers add their elapsed milliseconds under the
 * name with ":Time" appended. Totals live only in memory, so each process starts them again from
 * zero.
 */
package com.amazon.identity.auth.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counters and timers of the library, kept in memory per metric name and logged.
 */
public final class MetricsHelper {
    private static final Map<String, Double> COUNTERS = new ConcurrentHashMap<>();

    private MetricsHelper() {
    }

    public static void incrementCounter(String name, double amount) {
        // merge adds atomically, so concurrent increments of one name are not lost. A null name
        // throws NullPointerException, because ConcurrentHashMap accepts no null keys.
        COUNTERS.merge(name, amount, Double::sum);
        Logger.debug("MetricsHelper", name);
    }

    public static void incrementCounter(String name) {
        incrementCounter(name, 1.0d);
    }

    public static void increment(String name) {
        incrementCounter(name, 1.0d);
    }

    public static void recordMetric(String name) {
        incrementCounter(name, 1.0d);
    }

    public static void recordMetricWithDetail(String name, String detail) {
        incrementCounter(name + ":" + detail, 1.0d);
    }

    /** Starts timing an operation of a component; finish records its duration once. */
    public static MetricsTracker createMetricsTracker(String component, String operation) {
        return new TimerTracker(component + ":" + operation);
    }

    /** The count recorded under the name so far. */
    public static double getCount(String name) {
        Double value = COUNTERS.get(name);
        return value == null ? 0.0d : value;
    }

    private static final class TimerTracker extends MetricsTracker {
        private final String name;
        private final long start = android.os.SystemClock.elapsedRealtime();
        /**
         * -1 means not yet finished. Differences of elapsedRealtime are never negative, so after
         * finish it holds 0 or more.
         */
        private double elapsed = -1;

        TimerTracker(String name) {
            this.name = name;
        }

        @Override
        public double getPrimaryValue() {
            return elapsed;
        }

        @Override
        public double getSecondaryValue() {
            return elapsed < 0 ? -1 : 1;
        }

        @Override
        public synchronized void finish() {
            // A second finish does nothing, even when the first one measured 0 ms. For component
            // "Login" and operation "Token", a 120 ms run adds 120 to "Login:Token:Time".
            if (elapsed < 0) {
                elapsed = android.os.SystemClock.elapsedRealtime() - start;
                incrementCounter(name + ":Time", elapsed);
            }
        }
    }
}
