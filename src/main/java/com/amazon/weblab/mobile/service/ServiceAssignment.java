package com.amazon.weblab.mobile.service;

/**
 * One weblab's assignment as the service returned it; an invalid weblab has no treatment.
 */
final class ServiceAssignment {
    final String mWeblab;
    final String mTreatment;
    final String mAllocationVersion;
    final boolean mMayTrigger;

    ServiceAssignment(final String weblab, final String treatment, final String allocationVersion,
            final boolean mayTrigger) {
        mWeblab = weblab;
        mTreatment = treatment;
        mAllocationVersion = allocationVersion;
        mMayTrigger = mayTrigger;
    }
}
