/*
 * Runs at JVM shutdown to stop DeviceInfo's shared background executor. Under the DeviceInfo.class
 * lock, it first marks shutdown as started so constructors stop registering hooks. It then takes
 * the executor out of DeviceInfo.sBackgroundExecutor and shuts it down. A second run finds the
 * flag already set and does nothing.
 */
package com.amazon.tv.config;

import android.util.Log;

import java.util.concurrent.ExecutorService;

public final class DeviceInfoShutdownHook implements Runnable {
    public DeviceInfoShutdownHook() {}

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (DeviceInfo.class) {
            if (!DeviceInfo.sIsShuttingDown.get()) {
                DeviceInfo.sIsShuttingDown.set(true);
                Log.i("DeviceInfo", "DeviceInfo shutdown initiated");
                // getAndSet clears the reference in the same step, so a constructor that reads it
                // afterwards sees null and submits nothing.
                final ExecutorService sharedExecutor = DeviceInfo.sBackgroundExecutor.getAndSet(null);
                if (sharedExecutor != null) {
                    try {
                        sharedExecutor.shutdown();
                        Log.i("DeviceInfo", "Shared ExecutorService shutdown completed");
                    } catch (final Exception e) {
                        Log.e("DeviceInfo", "Error shutting down shared ExecutorService", e);
                    }
                }
                Log.i("DeviceInfo", "DeviceInfo shutdown completed");
            }
        }
    }
}
