/*
 * Jackson-bound event payload reporting a software update check. It carries a status and whether
 * the update will block, and its namespace and name identify the event.
 */
package com.amazon.tv.settings.v2.alexa.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CheckSoftwareUpdateReportEvent {

    /**
     * The same key constants tie constructor parameters to getters, so both reading and writing
     * JSON use status and willBlock.
     */
    private static final String PROP_STATUS = "status";
    private static final String PROP_WILL_BLOCK = "willBlock";

    public static final String NAMESPACE = "SoftwareUpdate";
    public static final String NAME = "CheckSoftwareUpdateReport";

    public String provideNamespace() {
        return NAMESPACE;
    }

    public String provideName() {
        return NAME;
    }

    private final Status mStatus;
    /**
     * Boxed, so willBlock can be absent and held as null.
     */
    private final Boolean mWillBlock;

    public CheckSoftwareUpdateReportEvent(
            @JsonProperty(PROP_STATUS) final Status status,
            @JsonProperty(PROP_WILL_BLOCK) final Boolean willBlock) {
        mStatus = status;
        mWillBlock = willBlock;
    }

    @JsonProperty(PROP_STATUS)
    public Status getStatus() {
        return mStatus;
    }

    @JsonProperty(PROP_WILL_BLOCK)
    public Boolean getWillBlock() {
        return mWillBlock;
    }

    public enum Status {
        @SuppressWarnings("unused")
        UPDATE_AVAILABLE,
        @SuppressWarnings("unused")
        NO_UPDATE_AVAILABLE,
        @SuppressWarnings("unused")
        UPDATE_IN_PROGRESS,
        @SuppressWarnings("unused")
        FAILED
    }
}
