/*
 * Bridges callback-style work to a blocking future through a latch with a count of one. Whichever
 * of onSuccess or onError arrives first stores its bundle and error flag under the lock and
 * releases the latch; later results are dropped and never reach the caller's callback. get() then
 * returns the success bundle, or throws MAPCallbackErrorException wrapping the error bundle. The
 * caller's callback runs on the reporting thread after the latch opens, so get() can return before
 * that callback has run.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The MAPFuture a request returns: it is also the Callback the work reports to. The first result
 * wins; it is handed on to the caller's callback (if any) and released to get().
 */
public final class ResponseCallback implements MAPFuture<Bundle>, Callback {
    private final Callback mCallback;
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private Bundle mResult;
    private boolean mError;

    public ResponseCallback() {
        this(null);
    }

    public ResponseCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(Bundle result) {
        if (deliver(result, false) && mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    @Override
    public void onError(Bundle errorBundle) {
        if (deliver(errorBundle, true) && mCallback != null) {
            mCallback.onError(errorBundle);
        }
    }

    /**
     * Returns false once the latch is at zero, which makes the first delivery final. Because the
     * method is synchronized, two racing deliveries cannot both pass this check.
     */
    private synchronized boolean deliver(Bundle result, boolean error) {
        if (mLatch.getCount() == 0) {
            return false;
        }
        mResult = result;
        mError = error;
        mLatch.countDown();
        return true;
    }

    @Override
    public Bundle get() throws MAPCallbackErrorException, InterruptedException, ExecutionException {
        mLatch.await();
        return result();
    }

    @Override
    public Bundle get(long timeout, TimeUnit unit)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException, TimeoutException {
        if (!mLatch.await(timeout, unit)) {
            throw new TimeoutException("No result within " + timeout + " " + unit);
        }
        return result();
    }

    /**
     * Synchronized as well, so the reader sees the bundle and flag that deliver wrote.
     */
    private synchronized Bundle result() throws MAPCallbackErrorException {
        if (mError) {
            throw new MAPCallbackErrorException(mResult);
        }
        return mResult;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // This future cannot be cancelled: it always reports false, and the work keeps running.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return mLatch.getCount() == 0;
    }
}
