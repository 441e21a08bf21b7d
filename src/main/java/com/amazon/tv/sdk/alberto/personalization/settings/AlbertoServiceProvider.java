/*
 * Binds to a remote settings service and caches its interface for reuse. getService creates a
 * fresh latch, starts a bind through BinderUtils, and blocks its caller for up to four seconds.
 * During that wait AlbertoServiceCallback stores the service or a null and counts the latch down.
 * The cached field is shared with the callback thread and with AlbertoServiceDeathRecipient, which
 * clears it when the remote process dies so that the next getService call binds again.
 */
package com.amazon.tv.sdk.alberto.personalization.settings;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.neo.service.api.BinderInternal;
import com.amazon.neo.service.api.BinderUtils;
import com.amazon.neo.service.api.ServiceCallback;
import com.amazon.p11.spy.logging.Logg;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AlbertoServiceProvider {
    /**
     * Shared provider, created on the first use of
     * ContentPersonalizationSettings.LoadContentPersonalizationSettings if it is still null.
     */
    public static AlbertoServiceProvider instance;

    /**
     * Latch for the callback of the current bind; getService replaces it before each bind so it
     * waits for its own callback.
     */
    public volatile CountDownLatch latch;
    public final AlbertoServiceCallback callback;
    public final BinderUtils binderUtils;
    /**
     * Null means there is no usable binding. The callback sets it, and a failed bind, a timeout or
     * binder death clears it.
     */
    public IAlbertoSettingsService mAlbertoSettingsService;

    public AlbertoServiceProvider() {
        this.latch = new CountDownLatch(1);
        this.callback = new AlbertoServiceCallback();
        this.binderUtils = new BinderUtils.Builder()
                .withBinderInternal(new BinderInternal())
                .build();
        this.mAlbertoSettingsService = null;
    }

    /**
     * Synchronized, so only one caller at a time can start a bind. A non-null cached service is
     * returned with no IPC. Throws RemoteException when no service is stored after the wait,
     * whether the bind failed, timed out or was interrupted.
     */
    public final synchronized IAlbertoSettingsService getService() throws RemoteException {
        if (this.mAlbertoSettingsService != null) {
            return this.mAlbertoSettingsService;
        } else {
            this.latch = new CountDownLatch(1);
            this.binderUtils.getPublicService("com.amazon.tv.developer.dataservice", this.callback);

            try {
                // await returns false when 4000 ms pass with no countDown.
                if (!this.latch.await(4000, TimeUnit.MILLISECONDS)) {
                    Logg.d("ServiceProvider", "Callback is not received due to binder call timing out");
                    this.mAlbertoSettingsService = null;
                }
            } catch (InterruptedException ex) {
                Logg.d("ServiceProvider", "Call to connect to AlbertoSettingsService is interrupted");
                // Restores the interrupt flag for the caller. Control then reaches the null check
                // below, which throws unless the callback has already stored a service.
                Thread.currentThread().interrupt();
            }

            if (this.mAlbertoSettingsService == null) {
                throw new RemoteException("Connection to service AlbertoSettingsService failed.");
            } else {
                return this.mAlbertoSettingsService;
            }
        }
    }

    // Inner class for callback
    public final class AlbertoServiceCallback extends ServiceCallback {
        @Override
        public final void onServiceConnected(String serviceName, IBinder remote) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean success = false;

            try {
                // Transaction 1000 with an empty request. A true result means the reply carries
                // the service binder.
                success = remote.transact(1000, data, reply, 0);
            } catch (RemoteException re) {
                Logg.d("ServiceProvider", "Remote Exception occurred when connecting AlbertoSettingsService");
            }

            if (!success) {
                mAlbertoSettingsService = null;

                // Reduce latch count on failure
                latch.countDown();

            } else {
                IBinder binder = reply.readStrongBinder();

                try {
                    Logg.d("ServiceProvider", "Request to retrieve service: AlbertoSettingsService was successful");
                    IBinder.DeathRecipient deathRecipient = new AlbertoServiceDeathRecipient(AlbertoServiceProvider.this);
                    // If the binder is already dead, linkToDeath throws. The catch below then
                    // leaves the field unset, so getService throws.
                    binder.linkToDeath(deathRecipient, 0);
                    // A same-process implementation is used directly. Otherwise the binder is
                    // wrapped in a Proxy that marshals each call.
                    IInterface localInterface = binder.queryLocalInterface("com.amazon.tv.sdk.alberto.personalization.settings.IAlbertoSettingsService");
                    mAlbertoSettingsService = localInterface instanceof IAlbertoSettingsService
                            ? (IAlbertoSettingsService) localInterface
                            : new IAlbertoSettingsService.Stub.Proxy(binder);
                } catch (Exception ex) {
                    Logg.d("ServiceProvider", "Failed to consume connected AlbertoSettingsService binder.");
                } finally {
                    // Reduce latch count
                    latch.countDown();

                }
            }
            data.recycle();
            reply.recycle();
        }

        @Override
        public final void onServiceFailed(String serviceName, String errorCode) {
            Logg.d(
                    "ServiceProvider",
                    String.format(
                            "Request to get the service: %s failed with error: %s.",
                            serviceName,
                            errorCode
                    )
            );

            // Reduce latch count on failure
            mAlbertoSettingsService = null;
            latch.countDown();

        }
    }
}
