package com.amazon.firecard.utility.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.amazon.firecard.producer.MessageRequest;
import com.amazon.firecard.utility.FireLog;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binds to a service and holds its {@link Messenger} connection.
 */
public final class ServiceConnector<S> implements ServiceConnection {

    public static final String TAG = FireLog.getTag(ServiceConnector.class);

    public static final TimeUnit CONNECTION_TIMEOUT_UNIT = TimeUnit.SECONDS;

    public final AtomicBoolean bindRequested = new AtomicBoolean(false);

    public final ReentrantLock lock;

    public final Condition connecting;

    public final Context context;

    public final Intent intent;

    public final int flags;

    public final ServiceBinder binder;

    public final boolean retryOnTimeout;

    public final ServiceFactory<S> factory;

    public volatile Messenger service;

    /**
     * Instantiate with information required to bind to a service.
     */
    @SuppressWarnings("unchecked")
    public ServiceConnector(final Context context,
                            final Intent intent,
                            final ServiceBinder binder,
                            final MessengerServiceFactory factory) {
        this.context = context;
        this.intent = intent;
        this.flags = Context.BIND_AUTO_CREATE | Context.BIND_ALLOW_OOM_MANAGEMENT;
        this.retryOnTimeout = true;
        this.binder = binder;
        this.factory = (ServiceFactory<S>) (ServiceFactory<?>) factory;
        this.lock = new ReentrantLock();
        this.connecting = lock.newCondition();
    }

    /**
     * Describes the type of service a {@link ServiceConnector} binds to.
     */
    public interface ServiceFactory<S> {
    }

    /**
     * Returns {@link #service}, binding to the service and waiting for the connection if needed.
     *
     * @return The current connection to the service.
     */
    public Messenger blockingGetConnection() throws TimeoutException {
        // Only the first caller to flip the flag issues bindService, so concurrent callers never
        // bind twice; the rest just wait for the connection below.
        if (bindRequested.compareAndSet(false, true)) {
            final boolean didBind = context.bindService(intent, this, flags);
            if (!didBind) {
                // The flag is cleared when binding fails so a later call can try to bind again
                // instead of waiting forever on a connection that never comes.
                bindRequested.set(false);
                throw new RuntimeException("Service specified by " + intent + " not found");
            }
        }
        lock.lock();
        try {
            // The outer loop runs until a connection exists, because a disconnect callback also
            // signals the condition and leaves service null.
            while (service == null) {
                int retries = 0;
                try {
                    // Each wait lasts up to 5 seconds; a timeout only logs and keeps waiting, so
                    // this call blocks until the service connects.
                    while (!connecting.await(5L,
                            CONNECTION_TIMEOUT_UNIT)) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Binding to Service specified by " + Objects.toString(intent) + " " +
                                    "takes longer than " + Objects.toString(5L) +
                                    " " + ++retries + " times");
                        }
                        // With retryOnTimeout set true in the constructor, this break is never
                        // taken.
                        if (retries == 1 && !retryOnTimeout) {
                            // Time out.
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // The interrupt is wrapped in an unchecked exception, so callers see a
                    // RuntimeException rather than InterruptedException.
                    throw new RuntimeException("Interrupted with connecting to service " +
                            "specified by " + intent);
                }
            }
            return service;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forcibly disconnect the service by unbinding.
     */
    public void disconnect() {
        // The compare-and-set makes unbinding happen at most once per successful bind request,
        // even when disconnect is called repeatedly.
        if (bindRequested.compareAndSet(true, false)) {
            try {
                context.unbindService(this);
            } catch (final IllegalArgumentException ignored) {
            }
            // Clearing the field makes the next blockingGetConnection call bind again and wait for
            // a fresh connection.
            service = null;
        }
    }

    /**
     * Attempts to send the action's message to the connected {@link #service}.
     *
     * @return Captures the result of the call.
     */
    public ServiceCall.Result execute(final MessageRequest action) {
        try {
            // blockingGetConnection may bind and block here before the message is sent.
            blockingGetConnection().send(action.msg);
            return new ServiceCall.Result(null);
        } catch (final DeadObjectException e) {
            /**
             * If a DeadObjectException happens, we might be in the process of being replaced on
             * the other side of our connected Service, so the stale connection is dropped and the
             * call is tried again on a fresh one.
             */
            disconnect();
            return execute(action);
        } catch (final Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error trying to call into service specified by " + intent, e);
            }
            // A failure is returned in the Result, not thrown; a null error means the send
            // succeeded.
            return new ServiceCall.Result(e);
        }
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        lock.lock();
        try {
            // The field is set under the lock so that waiters woken by signalAll see the new
            // Messenger.
            this.service = new Messenger(binder);
            connecting.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        lock.lock();
        try {
            // Waiters are woken here too, but they find service null and go back to waiting.
            this.service = null;
            connecting.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
