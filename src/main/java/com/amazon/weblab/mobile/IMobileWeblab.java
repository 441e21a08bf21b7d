package com.amazon.weblab.mobile;

import java.util.concurrent.RejectedExecutionException;

/**
 * Interface for treatment
 */
public interface IMobileWeblab {
   /**
    * Get the treatment and record trigger
    * @return MobileWeblabTreatmentAndTriggerResult holding the treatment assigned to the session
    * @throws java.util.concurrent.RejectedExecutionException if the thread pool can't accept the task
    */
   MobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException;
}
