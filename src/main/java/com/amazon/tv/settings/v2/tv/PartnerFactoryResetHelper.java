package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles binding to and notifying partner services during factory reset.
 * Waits a bounded time for the services to complete.
 */
public final class PartnerFactoryResetHelper {

    private static final String TAG = "PartnerFactoryResetHelper";

    // Total time to wait for all partner services to complete.
    static final long EXECUTION_TIMEOUT = 10000;

    // Per-service timeout once the service has connected.
    static final long SERVICE_TIMEOUT = EXECUTION_TIMEOUT / 2;

    public final Context mContext;
    public final Handler mHandler;
    /**
     * Cached pool, so each connected partner service gets its own thread and a slow one cannot
     * block the others.
     */
    public final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Holds only connections whose bind succeeded, so cleanup unbinds exactly those; entries leave
     * when a service completes.
     */
    public final ConcurrentHashMap.KeySetView<ServiceConnection, Boolean> mActiveConnections = ConcurrentHashMap.newKeySet();

    // Partner services answer this action (the name of the AIDL they implement).
    static final String ACTION_PARTNER_FACTORY_RESET = "com.amazon.tv.settings.core.IPartnerFactoryResetService";

    public interface PartnerServicesCallback {
        void onCompleted();
    }

    public PartnerFactoryResetHelper(final Context context, final Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Finds the partner services that answer the factory reset action and notifies them on the
     * executor; the callback runs once they are done, at once when none is found.
     */
    public final void getPartnerServicesAndNotify(final PartnerServicesCallback callback) {
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(
                new Intent(ACTION_PARTNER_FACTORY_RESET), 0);
        Log.d(TAG, "Found " + services.size() + " partner services");
        mExecutor.execute(new PartnerServicesTask(this, services, callback));
    }

    /**
     * Unbinds every connection still open and stops the executor, so this helper cannot run
     * another round afterwards.
     */
    public final void cleanUp() {
        Set<ServiceConnection> connections = mActiveConnections;
        Log.d(TAG, "Cleaning up " + connections.size() + " active connections");

        for (ServiceConnection connection : connections) {
            try {
                mContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Connection already unbound during cleanup");
            }
        }
        connections.clear();

        mExecutor.shutdown();
    }
}
