/*
 * When it fires, marks a partner service connection as done if nothing else has done so, logging
 * the component name that ran out of time.
 */
package com.amazon.tv.settings.v2;

import android.content.ComponentName;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.PartnerServiceConnection;

public final class ServiceTimeoutRunnable implements Runnable {
    public final int classId;
    public final Object target;
    public final Cloneable argument;

    public ServiceTimeoutRunnable(Object target, Cloneable argument, int classId) {
        this.classId = classId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Only the default branch exists, so the class id has no effect on what runs.
        switch (this.classId) {
            default:
                PartnerServiceConnection connection = (PartnerServiceConnection) this.target;
                ComponentName componentName = (ComponentName) this.argument;
                // When the connection has already completed, the timeout does nothing, so
                // completeService is not called a second time from here.
                if (!connection.mCompleted.get()) {
                    Log.w("PartnerFactoryResetHelper", "Service timeout: " + componentName);
                    connection.completeService();
                    return;
                }
                return;
        }
    }
}
