/*
 * Wraps the treatment map built from one assignments call, keyed by weblab name.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

/**
 * The treatments the service assigned, keyed by weblab name.
 */
public final class MobileWeblabGetTreatmentAssignmentResponse {
    /**
     * When ServiceProxy builds it, weblabs returned without a treatment are left out.
     */
    public final Map<String, TreatmentAssignment> mTreatmentAssignments;

    public MobileWeblabGetTreatmentAssignmentResponse(final Map<String, TreatmentAssignment> treatmentAssignments) {
        mTreatmentAssignments = treatmentAssignments;
    }
}
