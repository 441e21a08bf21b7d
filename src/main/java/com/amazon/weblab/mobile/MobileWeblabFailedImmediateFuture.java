/*
 * A future that is complete from the start and holds a failure: it reports done and never
 * cancelled, and both get methods throw at once.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A trigger result that has already failed with the given exception.
 */
public final class MobileWeblabFailedImmediateFuture implements Future<MobileWeblabTriggerResult> {
    public final MobileWeblabException mException;

    public MobileWeblabFailedImmediateFuture(final MobileWeblabException exception) {
        mException = exception;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // The future is already done, so cancelling never succeeds.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public MobileWeblabTriggerResult get() throws ExecutionException {
        throw new ExecutionException(mException);
    }

    @Override
    public MobileWeblabTriggerResult get(final long timeout, final TimeUnit unit) throws ExecutionException {
        // The timeout is ignored because nothing is waited for; the stored exception comes back as
        // the cause of an ExecutionException.
        throw new ExecutionException(mException);
    }
}
