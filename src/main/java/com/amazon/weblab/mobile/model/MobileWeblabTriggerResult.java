package com.amazon.weblab.mobile.model;

/**
 * Outcome of recording a weblab trigger.
 */
public enum MobileWeblabTriggerResult {
    /** The service recorded the trigger. */
    SUCCESS,
    /** The treatment may not be triggered (the service said so). */
    OVERRIDDEN,
    /** The treatment is locked on this device, so nothing is sent. */
    OVERRIDDEN_LOCALLY
}
