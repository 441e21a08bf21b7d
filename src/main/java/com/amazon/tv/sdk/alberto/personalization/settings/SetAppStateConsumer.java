/*
 * Captures an app name, a stored 0-based state and a seconds timestamp so that
 * callAlbertoWithSideEffect can pass them to setStateForApp on the bound service.
 */
package com.amazon.tv.sdk.alberto.personalization.settings;

import android.os.RemoteException;

public final class SetAppStateConsumer implements ContentPersonalizationSettings.AlbertoSettingsConsumer {

    private final String app;
    private final int state;
    private final long timestamp;

    public SetAppStateConsumer(String app, int state, long timestamp) {
        this.app = app;
        this.state = state;
        this.timestamp = timestamp;
    }

    @Override
    public void call(IAlbertoSettingsService settingsService) throws RemoteException {
        // One-way call, so it returns before the service applies the change.
        settingsService.setStateForApp(this.app, this.state, this.timestamp);
    }
}
