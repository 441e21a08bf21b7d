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
    public final Context val$context;
    public final MetricEvent val$event;

    public MetricEventRecordTask(Context context, MetricEvent metricEvent) {
        this.val$context = context;
        this.val$event = metricEvent;
    }

    @Override
    public void run() {
        AmazonMinerva amazonMinerva = AmazonMinervaClientBuilder.standard(this.val$context).withRegion("us-east-1").build();
        amazonMinerva.record(this.val$event);
        amazonMinerva.shutdown();
    }
}
