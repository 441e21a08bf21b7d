package com.amazon.tv.settings.v2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * wraps {@link android.content.Context#bindService(Intent, ServiceConnection, int)}
 * so that other classes are not obliged to care about the {@link ServiceConnection}
 * lifecycle.
 * <p>
 * Binds with {@link Context#BIND_AUTO_CREATE}.
 * </p>
 */
final public class ServiceBinder {

    private static final String LOGTAG = ServiceBinder.class.getName();

    public final Context mContext;
    public final Intent mIntent;
    public final int mFlags;

    /**
     * <p>
     * Default flags passed to {@code bindFlags} are {@code BIND_AUTO_CREATE}
     * </p>
     */
    public ServiceBinder(final Context context, final Intent intent) {
        this.mContext = context;
        this.mIntent = intent;
        this.mFlags = Context.BIND_AUTO_CREATE;
    }

    /**
     * <p>
     * Blocks until the service has been bound or the timeout of 30 units of
     * {@code timeUnit} has passed. An instance can only be bound once.
     * </p>
     *
     * @param timeUnit the unit of the timeout to wait before timing out.
     * @return the IBinder returned once a service is bound
     */
    public final IBinder bind(final TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        // The lock serializes bind() callers; a second call on the same instance fails with
        // IllegalStateException because the state is no longer NEW.
        final ReentrantLock lock = mLock;
        lock.lock();
        try {
            return unsafeBind(new Timeout(timeUnit));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Starts binding the service; throws {@link BindFailedException} if the system refuses the bind.
     */
    public final void startBind() throws BindFailedException {
        // The state is set to BINDING before bindService, because onServiceConnected only accepts
        // the binder while in BINDING and may arrive before bindService returns.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // This callback runs on the main thread and takes the same lock that bind() holds,
                // but Condition.await releases the lock while waiting, so the callback can still
                // get it.
                mLock.lock();
                try {
                    // Only accept the binder while a bind is in progress.
                    if (mState == ServiceConnectionState.BINDING) {
                        mRetval = service;
                        mState = ServiceConnectionState.BOUND;
                        mStateChanged.signalAll();
                    }
                } finally {
                    mLock.unlock();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.w(LOGTAG, name.getShortClassName() + " service has disconnected");
            }
        };
        final boolean success;
        try {
            mState = ServiceConnectionState.BINDING;
            success = mContext.bindService(mIntent, mConnection, mFlags);
        } catch (Throwable t) {
            mState = ServiceConnectionState.UNBOUND;
            Log.e(LOGTAG, "Reporting Failed Metrics, due to failed binding");
            throw t;
        }
        if (!success) {
            throw new BindFailedException();
        }
    }

    /**
     * Unbinds only from BINDING or BOUND, so repeated calls are no-ops. Any exception from
     * unbindService is swallowed.
     */
    public final void unbind() {
        try {
            // Be tolerant if it fails more than once to unbind a service.
            if (mState == ServiceConnectionState.BINDING || mState == ServiceConnectionState.BOUND) {
                mContext.unbindService(mConnection);
                mState = ServiceConnectionState.UNBOUND;
                mStateChanged.signalAll();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A timeout or interrupt unbinds and rethrows. A refused bind is only logged, then unbinds and
     * returns mRetval, which is still null in that case. Success returns the binder and stays
     * bound.
     */
    public final IBinder unsafeBind(final Timeout timeout) throws InterruptedException, TimeoutException {
        try {
            try {
                if (ServiceConnectionState.NEW != mState) {
                    throw new IllegalStateException("Cannot use a BoundServiceHolder instance more than once.");
                }
                startBind();
                waitForBind(timeout);
                // Stay bound once the service is connected.
                return mRetval;
            } catch (BindFailedException bfe) {
                Log.e(LOGTAG, String.format("Failed to bind service: %s", mIntent.toString()), bfe);
            }
        } catch (Throwable t) {
            try {
                unbind();
            } catch (Exception ex) {
                Log.e(LOGTAG, "Failed to unbind service", ex);
            }
            throw t;
        }
        try {
            unbind();
        } catch (Exception ex) {
            Log.e(LOGTAG, "Failed to unbind service", ex);
        }
        return mRetval;
    }

    /**
     * The remaining time is recomputed after each wakeup so spurious or unrelated signals do not
     * extend the total wait. Elapsed time is truncated to whole units of the timeout unit.
     */
    public final void waitForBind(final Timeout timeout) throws TimeoutException, InterruptedException {
        while (mState == ServiceConnectionState.BINDING) {
            long nanosElapsed = System.nanoTime() - timeout.mStartTimeNanos;
            long currentTimeout = timeout.mTimeoutUnit.convert(nanosElapsed, TimeUnit.NANOSECONDS);
            long timeoutRemaining = timeout.mTimeoutTime - currentTimeout;
            if (timeoutRemaining <= 0 || !mStateChanged.await(timeoutRemaining, timeout.mTimeoutUnit)) {
                Log.e(LOGTAG, "Timeout binding service.");
                throw new TimeoutException();
            }
        }
    }

    public static final class Factory {
    }

    public IBinder mRetval;
    public final ReentrantLock mLock = new ReentrantLock();
    public final Condition mStateChanged = mLock.newCondition();
    public volatile int mState = ServiceConnectionState.NEW;
    public ServiceConnection mConnection;

    /**
     * The timeout is fixed at 30 of the given unit, measured from construction.
     */
    public static final class Timeout {
        public final long mTimeoutTime;
        public final TimeUnit mTimeoutUnit;
        public final long mStartTimeNanos;

        public Timeout(TimeUnit timeUnit) {
            this.mTimeoutTime = 30;
            this.mTimeoutUnit = timeUnit;
            this.mStartTimeNanos = System.nanoTime();
        }
    }

    private static final class ServiceConnectionState {
        public static final int NEW = 1;
        public static final int BINDING = 2;
        public static final int BOUND = 3;
        public static final int UNBOUND = 4;
    }

    public static final class BindFailedException extends Exception {
    }
}
