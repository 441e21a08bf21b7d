/*
 * Declares the two weblab service calls: fetching treatment assignments for a set of weblabs, and
 * recording that an assigned treatment was triggered. Both report failures as
 * MobileWeblabException.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collection;

/**
 * The calls the weblab service answers.
 */
public interface IServiceProxy {
    /**
     * The response is keyed by weblab name.
     */
    MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(SessionInfo sessionInfo,
            CustomerInfo customerInfo, Collection<String> weblabs) throws MobileWeblabException;

    MobileWeblabTriggerResult recordTrigger(CustomerInfo customerInfo, SessionInfo sessionInfo,
            TreatmentAssignment treatmentAssignment) throws MobileWeblabException;
}
