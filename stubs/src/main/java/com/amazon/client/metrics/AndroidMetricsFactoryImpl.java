/*
 * Stand-in for the device metrics client (com.amazon.client.metrics, DCM): the process-wide
 * factory. Nothing is uploaded; recorded events are kept in memory, in order, and logged, so they
 * can be read back.
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "AndroidMetricsFactory";
    private static AndroidMetricsFactoryImpl sInstance;

    /** Every event recorded in this process, in order. */
    public static final List<MetricEvent> RECORDED = Collections.synchronizedList(new ArrayList<MetricEvent>());

    public final Context mContext;

    private AndroidMetricsFactoryImpl(Context context) {
        mContext = context;
    }

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl(context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        if (event == null) {
            return;
        }
        RECORDED.add(event);
        Log.d(TAG, "metric " + event);
    }
}
