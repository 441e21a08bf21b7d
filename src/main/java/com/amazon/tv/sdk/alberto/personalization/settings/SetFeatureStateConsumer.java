/*
 * Captures a feature name, a stored 0-based state and a seconds timestamp, then forwards them to
 * setStateForFeature when callAlbertoWithSideEffect supplies the bound service.
 */
package com.amazon.tv.sdk.alberto.personalization.settings;

import android.os.RemoteException;

public final class SetFeatureStateConsumer implements ContentPersonalizationSettings.AlbertoSettingsConsumer {
    private final String feature;
    private final int state;
    private final long timestamp;

    // Constructor takes the feature, state, and timestamp values
    public SetFeatureStateConsumer(String feature, int state, long timestamp) {
        this.feature = feature;
        this.state = state;
        this.timestamp = timestamp;
    }

    @Override
    public void call(IAlbertoSettingsService service) throws RemoteException {
        // Sent one-way, so only a failure to send surfaces here as RemoteException.
        service.setStateForFeature(this.feature, this.state, this.timestamp);
    }
}
