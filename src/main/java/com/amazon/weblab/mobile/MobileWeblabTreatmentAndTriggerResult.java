package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.Future;

/**
 * Simple data wrapper for a mobile weblab treatment and a trigger
 */
public final class MobileWeblabTreatmentAndTriggerResult {

   public final String mTreatment;
   public final Future<MobileWeblabTriggerResult> mFuture;


   /**
    * Constructor for MobileWeblabTreatmentAndTriggerResult
    *
    * @param treatment the assigned treatment
    * @param trigger   the Future containing the trigger result
    * @throws IllegalArgumentException if any of the input parameters are null
    */
   public MobileWeblabTreatmentAndTriggerResult(String treatment, Future<MobileWeblabTriggerResult> trigger) throws IllegalArgumentException {
      // Both fields are required non-null, so readers never need null checks on mTreatment or
      // mFuture.
      if(treatment == null) {
         throw new IllegalArgumentException("treatment can't be null");
      }
      if(trigger == null) {
         throw new IllegalArgumentException("trigger can't be null");
      }
      mTreatment = treatment;
      // mFuture resolves to the trigger outcome once the executor has run the task.
      mFuture = trigger;
   }
}
