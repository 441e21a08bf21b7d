/*
 * Gives a weblab whose name failed validation a result that still carries a treatment. The
 * treatment comes from the validating client's invalid-name map, or else from the initial,
 * unfiltered attributes. It is paired with a future that is built once, at construction, from an
 * exception naming the weblab, so every call shares that same failed future.
 */
package com.amazon.weblab.mobile;

import androidx.annotation.NonNull;

import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.concurrent.RejectedExecutionException;

public final class InvalidWeblabName implements IMobileWeblab {
    public final WeblabClientWithNameValidation validation;
    public final String weblabName;
    public final MobileWeblabFailedImmediateFuture resultFuture;

    public InvalidWeblabName(@NonNull final WeblabClientWithNameValidation validation,
                             @NonNull final String weblabName) {
        this.validation = validation;
        this.weblabName = weblabName;
        resultFuture = new MobileWeblabFailedImmediateFuture(
                new MobileWeblabException("Weblab " + weblabName + " does not have a valid name"));
    }

    @Override
    public final MobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws
            RejectedExecutionException {
        // Looks up the name in the validating client's invalid-name map; a non-empty stored value
        // is used as the treatment as it stands.
        String result = validation.mInvalidWeblabsAndTheirLock.get(weblabName);
        // get returns null if the name was never recorded as invalid; the initial attributes
        // are used then as well.
        if (result == null || result.equals("")) {
            result = validation.mInitialAttributes.getWeblabs().get(weblabName);
        }
        return new MobileWeblabTreatmentAndTriggerResult(result, resultFuture);
    }
}
