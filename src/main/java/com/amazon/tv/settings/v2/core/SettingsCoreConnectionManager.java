/*
 * Lazily binds to the settings core service through a ServiceBinder and caches the resulting
 * interface, so later calls reuse one connection. getService and the inner wrapper's clearCache
 * both bind on demand while holding this manager's lock. Both throw
 * SettingsCoreUnavailableException when the bind is interrupted, times out or yields no interface.
 * closeQuietly drops the binder and the cached service so the next call binds afresh, and
 * clearCache calls it after a remote call fails.
 */
package com.amazon.tv.settings.v2.core;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.util.ServiceBinder;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Owns and manages the connection to the Settings Core service.
 * Provides methods to invoke the service.
 */
public final class SettingsCoreConnectionManager {

    public static final String TAG = Utils.getSafeTag("SettingsCoreConnectionManager");

    public final Context mContext;

    public final ServiceBinder.Factory mServiceBinderFactory;

    public final SettingsCoreServiceWrapper mSettingsCoreServiceWrapper;

    /**
     * Replaced by each bind attempt and cleared only by closeQuietly; it is kept even when the
     * bind produced no service.
     */
    public ServiceBinder mBinder;

    /**
     * Cached interface; while it is null, the next getService or clearCache call binds again.
     */
    public ISettingsCoreService mService;

    public SettingsCoreConnectionManager(Context context) {
        mContext = context;
        mServiceBinderFactory = new ServiceBinder.Factory();
        mSettingsCoreServiceWrapper = new SettingsCoreServiceWrapper();
    }

    /**
     * Any unbind error is swallowed, including the NullPointerException thrown when no binder
     * exists, so the finally block always resets both fields.
     */
    public final synchronized void closeQuietly() {
        try {
            mBinder.unbind();
        } catch (Exception ignored) {

        } finally {
            mBinder = null;
            mService = null;
        }
    }

    /**
     * The connected service, bound first when there is none yet. A failed or timed-out bind
     * throws SettingsCoreUnavailableException; the binder is kept so closeQuietly can unbind it.
     */
    public final synchronized ISettingsCoreService getService() throws SettingsCoreUnavailableException {
        if (mService == null) {
            try {
                mBinder = new ServiceBinder(mContext, Utils.createCoreServiceIntent());
                mService = ISettingsCoreService.Stub.asInterface(mBinder.bind(TimeUnit.SECONDS));
            } catch (InterruptedException | TimeoutException e) {
                Log.e(TAG, "Caught exception during bind", e);
                throw new SettingsCoreUnavailableException(e);
            }
            // Stub.asInterface returns null for a null binder, so a bind that returned nothing
            // lands here rather than in the catch.
            if (mService == null) {
                Log.e(TAG, "Failed to bind to the settings core service");
                throw new SettingsCoreUnavailableException();
            }
        }
        return mService;
    }

    /**
     * Provides methods to call the {@link ISettingsCoreService}
     */
    public final class SettingsCoreServiceWrapper {

        public final String TAG = Utils.getSafeTag(SettingsCoreServiceWrapper.class.getSimpleName());

        /**
         * Clears the cache of each given application.
         *
         * @param packageNames list of package names to clear cache
         */
        public final void clearCache(List<String> packageNames) throws SettingsCoreUnavailableException {
            // With an empty list the loop never runs, so nothing binds and no exception is thrown.
            ISettingsCoreService service = null;
            try {
                for (String packageName : packageNames) {
                    Log.i(TAG, "Clearing cache of App " + packageName);
                    // The lock is held only while reading or creating the service, not during the
                    // remote call, so other threads can use the manager between packages.
                    synchronized (SettingsCoreConnectionManager.this) {
                        service = mService;
                        if (service == null) {
                            try {
                                Intent intent = Utils.createCoreServiceIntent();
                                mBinder = new ServiceBinder(mContext, intent);
                                service = ISettingsCoreService.Stub.asInterface(
                                        mBinder.bind(TimeUnit.SECONDS));
                                // Stored before the null check, so a failed bind leaves mService
                                // null and the next call tries again.
                                mService = service;
                                if (service == null) {
                                    Log.e(TAG, "Failed to bind to the OTA service");
                                    throw new SettingsCoreUnavailableException();
                                }
                            } catch (InterruptedException | TimeoutException e) {
                                Log.e(TAG, "Caught exception during bind", e);
                                throw new SettingsCoreUnavailableException(e);
                            }
                        }
                    }
                    service.clearApplicationCache(packageName, null);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception: Unable to clear application cache", e);
                closeQuietly();
                throw new SettingsCoreUnavailableException(e);
            }
        }
    }
}
