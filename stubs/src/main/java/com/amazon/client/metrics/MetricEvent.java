/*
 * Stand-in for the device metrics client (com.amazon.client.metrics, DCM): one metric event with
 * its counters, timers and data points, held in memory until a factory records it.
 */
package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetricEvent {
    public final String mProgram;
    public final String mSource;
    private final List<DataPoint> mDataPoints = new ArrayList<>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void addCounter(String name, double value) {
        mDataPoints.add(new DataPoint(name, String.valueOf(value), 1, DataPointType.CT));
    }

    public synchronized void addTimer(String name, double value) {
        mDataPoints.add(new DataPoint(name, String.valueOf(value), 1, DataPointType.TI));
    }

    public synchronized void addDataPoint(DataPoint dataPoint) throws MetricsException {
        if (dataPoint == null || dataPoint.getName() == null || dataPoint.getName().isEmpty()
                || dataPoint.getValue() == null || dataPoint.getType() == null) {
            throw new MetricsException("Invalid data point: " + dataPoint);
        }
        mDataPoints.add(dataPoint);
    }

    public void addDataPoints(List<DataPoint> dataPoints) throws MetricsException {
        if (dataPoints == null) {
            throw new MetricsException("No data points");
        }
        for (DataPoint dataPoint : dataPoints) {
            addDataPoint(dataPoint);
        }
    }

    public synchronized List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(new ArrayList<>(mDataPoints));
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " " + mDataPoints;
    }
}
