/*
 * Tracks one bound partner factory-reset service. Once it connects, a background task calls
 * onFactoryReset on it while a timeout runnable waits on the helper's handler. Whichever ends the
 * service first unbinds it, drops it from the helper's active set and counts down the shared latch
 * that PartnerServicesTask waits on. The latch is counted down at most once per connection.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.IPartnerFactoryResetService;
import com.amazon.tv.settings.v2.ServiceTimeoutRunnable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PartnerServiceConnection implements ServiceConnection {
    public final PartnerFactoryResetHelper helper;
    public final ComponentName component;
    public final CountDownLatch latch;
    /**
     * Set once by completeService. It stops the unbind and the latch count-down from repeating
     * when the call, the disconnect and the timeout each try to finish the same connection.
     */
    public final AtomicBoolean mCompleted;

    public PartnerServiceConnection(final PartnerFactoryResetHelper helper, final ComponentName component, final CountDownLatch latch) {
        this.helper = helper;
        this.component = component;
        this.latch = latch;
        mCompleted = new AtomicBoolean(false);
    }

    public final void completeService() {
        if (mCompleted.compareAndSet(false, true)) {
            ComponentName name = component;
            Log.d("PartnerFactoryResetHelper", "Completing service: " + name);
            try {
                helper.mContext.unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.w("PartnerFactoryResetHelper", "Service already unbound: " + name);
            } finally {
                // Removed in finally so that a later cleanUp does not try to unbind this
                // connection again, even when unbinding here threw.
                helper.mActiveConnections.remove(this);
            }
            latch.countDown();
        }
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        Log.d("PartnerFactoryResetHelper", "Service connected: " + name);

        ServiceTimeoutRunnable lambda = new ServiceTimeoutRunnable(this, name, 1);

        PartnerFactoryResetHelper helper = this.helper;
        // SERVICE_TIMEOUT is half of EXECUTION_TIMEOUT, that is 5000 ms, so a connected service's
        // timeout runnable is due well before the overall 10000 ms wait ends.
        helper.mHandler.postDelayed(lambda, PartnerFactoryResetHelper.SERVICE_TIMEOUT);

        // Call the external service on a background thread.
        helper.mExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    IPartnerFactoryResetService resetService;
                    if (service == null) {
                        resetService = null;
                    } else {
                        // A binder from the same process gives back its local object. Any other
                        // binder is wrapped in the generated Stub.Proxy, so the call goes through
                        // IPC.
                        IInterface existingInterface = service.queryLocalInterface("com.amazon.tv.settings.core.IPartnerFactoryResetService");
                        if (existingInterface == null || !(existingInterface instanceof IPartnerFactoryResetService)) {
                            resetService = new IPartnerFactoryResetService.Stub.Proxy(service);
                        } else {
                            resetService = (IPartnerFactoryResetService) existingInterface;
                        }
                    }

                    Log.d("PartnerFactoryResetHelper", "Calling onFactoryReset for: " + name);
                    boolean result = resetService.onFactoryReset();
                    Log.d("PartnerFactoryResetHelper", "onFactoryReset returned " + result + " for: " + name);
                } catch (RemoteException e) {
                    Log.e("PartnerFactoryResetHelper", "Failed to call external service: " + name, e);
                } finally {
                    // Cancel the pending timeout callback.
                    helper.mHandler.removeCallbacks(lambda);
                    // Runs whether the call returned or threw RemoteException, so the latch is
                    // released without waiting for the timeout.
                    completeService();
                }
            }
        });
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        Log.d("PartnerFactoryResetHelper", "Service disconnected: " + name);
        completeService();
    }
}
