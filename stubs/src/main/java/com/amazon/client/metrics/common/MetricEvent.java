/*
 * Stand-in for the device metrics client, common API (com.amazon.client.metrics.common): one metric
 * event with its counters, timers and strings, held in memory until a factory records it.
 */
package com.amazon.client.metrics.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    public final String mProgram;
    public final String mSource;
    public final Map<String, Double> mCounters = new LinkedHashMap<>();
    public final Map<String, Double> mTimers = new LinkedHashMap<>();
    public final Map<String, String> mStrings = new LinkedHashMap<>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void addCounter(String name, double value) {
        mCounters.merge(name, value, Double::sum);
    }

    /** Adds 1 to the named counter. */
    public void incrementCounter$505d11e1(String name) {
        addCounter(name, 1.0);
    }

    public synchronized void addTimer(String name, double value) {
        mTimers.put(name, value);
    }

    public synchronized void addString(String name, String value) {
        mStrings.put(name, value);
    }

    synchronized boolean isEmpty() {
        return mCounters.isEmpty() && mTimers.isEmpty() && mStrings.isEmpty();
    }

    synchronized MetricEvent snapshot() {
        MetricEvent copy = new MetricEvent(mProgram, mSource);
        copy.mCounters.putAll(mCounters);
        copy.mTimers.putAll(mTimers);
        copy.mStrings.putAll(mStrings);
        return copy;
    }

    synchronized void clear() {
        mCounters.clear();
        mTimers.clear();
        mStrings.clear();
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters + " timers=" + mTimers + " strings=" + mStrings;
    }
}
