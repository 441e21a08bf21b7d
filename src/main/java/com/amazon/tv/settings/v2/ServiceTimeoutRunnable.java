package com.amazon.tv.settings.v2;

import android.content.ComponentName;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.PartnerServiceConnection;

/**
 * A timeout task for a partner service. The default case is the only action.
 */
public final /* synthetic */ class ServiceTimeoutRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Cloneable f$1;

    public /* synthetic */ ServiceTimeoutRunnable(Object target, Cloneable argument, int classId) {
        this.$r8$classId = classId;
        this.f$0 = target;
        this.f$1 = argument;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            default:
                PartnerServiceConnection partnerFactoryResetHelper$1 = (PartnerServiceConnection) this.f$0;
                ComponentName componentName = (ComponentName) this.f$1;
                // If the service already completed, the timeout does nothing. Otherwise it logs a
                // warning and forces completion, so a service that hangs cannot block the reset.
                if (!partnerFactoryResetHelper$1.mCompleted.get()) {
                    Log.w("PartnerFactoryResetHelper", "Service timeout: " + componentName);
                    partnerFactoryResetHelper$1.completeService();
                    return;
                }
                return;
        }
    }
}
