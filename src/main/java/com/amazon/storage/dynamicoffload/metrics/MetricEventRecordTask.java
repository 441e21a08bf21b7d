/*
 * Records one metric event on the executor started by addPredefinedKeysAndEmit. It builds a
 * Minerva client for the us-east-1 region, records the event and shuts the client down, so every
 * event gets a fresh client.
 */
package com.amazon.storage.dynamicoffload.metrics;

import android.content.Context;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;

public final class MetricEventRecordTask implements Runnable {
    public final Context context;
    public final MetricEvent event;

    public MetricEventRecordTask(Context context, MetricEvent metricEvent) {
        this.context = context;
        this.event = metricEvent;
    }

    @Override
    public void run() {
        AmazonMinerva amazonMinerva = AmazonMinervaClientBuilder.standard(this.context).withRegion("us-east-1").build();
        amazonMinerva.record(this.event);
        amazonMinerva.shutdown();
    }
}
