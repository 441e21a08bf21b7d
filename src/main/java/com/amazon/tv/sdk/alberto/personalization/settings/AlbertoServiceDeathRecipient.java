/*
 * Called by the binder framework when the linked settings service dies, and clears the provider's
 * cached interface.
 */
package com.amazon.tv.sdk.alberto.personalization.settings;

import android.os.IBinder;

import com.amazon.p11.spy.logging.Logg;

public final class AlbertoServiceDeathRecipient implements IBinder.DeathRecipient {

    private final AlbertoServiceProvider provider;

    public AlbertoServiceDeathRecipient(AlbertoServiceProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void binderDied() {
        Logg.d("ServiceProvider", "AlbertoSettingsService connection was interrupted.");
        // With the cache null, the next getService call binds again.
        provider.mAlbertoSettingsService = null;
    }
}
