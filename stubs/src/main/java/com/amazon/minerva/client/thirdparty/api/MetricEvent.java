/*
 * Stand-in for the Minerva third-party metrics API (com.amazon.minerva.client.thirdparty.api): a
 * metric event. It is an api.MetricEvent, so any AmazonMinerva client records it in memory.
 */
package com.amazon.minerva.client.thirdparty.api;

public class MetricEvent extends com.amazon.minerva.client.api.MetricEvent {
    public MetricEvent(String groupId, String schemaId) {
        super(groupId, schemaId);
    }

    public void addPredefined(Predefined predefined) {
        addPredefined(com.amazon.minerva.client.api.Predefined.valueOf(predefined.name()));
    }
}
