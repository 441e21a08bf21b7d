/*
 * Receives the outcome of the app-list preload started in onServiceConnected. On success it
 * redraws the install-unknown-apps header so the header reflects the loaded list. On failure it
 * only logs a warning and leaves the current view as it is.
 */
package com.amazon.tv.settings.v2.tv.device;

import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.SLog;

public final class PreloadCallback implements Callback<Void> {
    public final ExternalAppSourcesPreference preference;
    public PreloadCallback(final ExternalAppSourcesPreference externalAppSourcesPreference) {
        preference = externalAppSourcesPreference;
    }

    @Override
    public final void onSuccess(final Void arg) {
        SLog.i(ExternalAppSourcesPreference.TAG,
                "Success Callback received from preload; Refreshing view");
        // Only the header getter is refreshed here.
        preference.mInstallAppsUnknownSourceLayoutHeaderGetter.refreshView();
    }

    @Override
    public final void onFailure() {
        SLog.w(ExternalAppSourcesPreference.TAG, "Preload failed.");
    }
}
