/*
 * Runs on the helper's executor. It binds each resolved partner service whose package holds the
 * factory-reset hook permission, waits up to EXECUTION_TIMEOUT on a latch, then posts the
 * completion callback to the helper's handler. Each service counts the latch down at most once:
 * here when it is skipped or fails to bind, otherwise through its PartnerServiceConnection.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.amazon.tv.settings.v2.SearchIndexCheckOrResetDoneRunnable;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PartnerServicesTask implements Runnable {
    public final PartnerFactoryResetHelper helper;
    public final List services;
    public final PartnerFactoryResetHelper.PartnerServicesCallback callback;

    public PartnerServicesTask(PartnerFactoryResetHelper helper, List list, PartnerFactoryResetHelper.PartnerServicesCallback callback) {
        this.helper = helper;
        services = list;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PartnerFactoryResetHelper helper = this.helper;
            List list = services;
            // One count per resolved service. With an empty list the count is 0 and the await
            // below returns at once.
            CountDownLatch latch = new CountDownLatch(list.size());

            for (ResolveInfo info : (List<ResolveInfo>) list) {
                ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                Log.d("PartnerFactoryResetHelper", "Binding to partner service: " + name);
                Context mContext = helper.mContext;
                // The permission is checked against the service's package, not against the single
                // component.
                boolean hasPermission = mContext.getPackageManager().checkPermission("com.amazon.tv.settings.permission.FACTORY_RESET_HOOK",
                        name.getPackageName()) == PackageManager.PERMISSION_GRANTED;

                if (!hasPermission) {
                    Log.w("PartnerFactoryResetHelper", "Service lacks permission: " + name);
                    latch.countDown();
                } else {
                    Log.d("PartnerFactoryResetHelper", "Permission check passed for: " + name);
                    Intent intent = new Intent();
                    intent.setComponent(name);
                    PartnerServiceConnection o = new PartnerServiceConnection(helper, name, latch);
                    Log.d("PartnerFactoryResetHelper", "Attempting to bind service: " + name);

                    try {
                        // Flag 1 is Context.BIND_AUTO_CREATE. A false return or a thrown exception
                        // still counts the latch down, so the wait is not held for a service that
                        // will never connect.
                        boolean bound = mContext.bindService(intent, o, 1);
                        if (!bound) {
                            Log.w("PartnerFactoryResetHelper", "Failed to bind service: " + name);
                            latch.countDown();
                        } else {
                            // Only bound connections enter the active set, which cleanUp unbinds.
                            helper.mActiveConnections.add(o);
                        }
                    } catch (SecurityException | IllegalArgumentException e) {
                        Log.e("PartnerFactoryResetHelper", "Exception binding service: " + name, e);
                        latch.countDown();
                    }
                }
            }

            Log.d("PartnerFactoryResetHelper", "Waiting for " + list.size() + " services to complete (timeout: 10000ms)");
            try {
                // The wait is bounded. With three services where one never finishes, the latch
                // stays at 1 and the await returns false after 10000 ms. The callback is posted
                // either way.
                boolean completed = latch.await(PartnerFactoryResetHelper.EXECUTION_TIMEOUT, TimeUnit.MILLISECONDS);
                Log.d("PartnerFactoryResetHelper", "Partner services " + (completed ? "completed" : "timed out"));
            } catch (InterruptedException e) {
                Log.w("PartnerFactoryResetHelper", "Partner cleanup interrupted");
                // Restores the interrupt flag; the callback below is still posted.
                Thread.currentThread().interrupt();
            }

            if (callback != null) {
                SearchIndexCheckOrResetDoneRunnable lambda = new SearchIndexCheckOrResetDoneRunnable(callback, 2);
                helper.mHandler.post(lambda);
            }
    }
}
