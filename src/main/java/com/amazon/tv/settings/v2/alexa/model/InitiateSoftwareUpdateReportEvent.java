/*
 * Jackson-bound event payload reporting how an initiated software update ended, COMPLETED or
 * FAILED, under the SoftwareUpdate namespace.
 */
package com.amazon.tv.settings.v2.alexa.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InitiateSoftwareUpdateReportEvent {

    private static final String PROP_STATE = "state";

    public static final String NAMESPACE = "SoftwareUpdate";
    public static final String NAME = "InitiateSoftwareUpdateReport";

    public String provideNamespace() {
        return NAMESPACE;
    }

    public String provideName() {
        return NAME;
    }

    private final State mState;

    /**
     * The state key binds this parameter when reading and the getter when writing; an absent key
     * leaves mState null.
     */
    public InitiateSoftwareUpdateReportEvent(@JsonProperty(PROP_STATE) final State state) {
        mState = state;
    }

    @JsonProperty(PROP_STATE)
    public State getState() {
        return mState;
    }

    public enum State {
        @SuppressWarnings("unused")
        COMPLETED,
        @SuppressWarnings("unused")
        FAILED
    }
}
