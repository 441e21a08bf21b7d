/*
 * Runs one provider's config fetch on the orchestrator's executor, giving the provider an adapter
 * that wraps this task. If starting the fetch throws, this provider is counted as finished against
 * the orchestrator's shared pending counter, so the listener is still told.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.util.Log;

/**
 * Runnable task for executing individual provider config sync. It starts the config fetching
 * and manages the coordination with the orchestrator.
 */
public final class ProviderSyncCallback implements Runnable {
    public final ConfigSyncOrchestrator orchestrator;
    public final ConfigProvider provider;

    public ProviderSyncCallback(ConfigSyncOrchestrator orchestrator, ConfigProvider provider) {
        this.orchestrator = orchestrator;
        this.provider = provider;
    }

    @Override
    public void run() {
        try {
            Log.i(ConfigSyncOrchestrator.TAG, "Starting sync for " + provider.getConfigName());

            ConfigFetchCallbackAdapter adapter = new ConfigFetchCallbackAdapter(this);
            provider.fetchConfig(adapter);

        } catch (Exception e) {
            Log.e(ConfigSyncOrchestrator.TAG, "Exception during " + provider.getConfigName() + " sync", e);
            // Does the same count-down as onProviderSyncFinished, so whichever task brings the
            // counter to zero reports. With two providers, the second to end turns 1 into 0.
            if (orchestrator.getMPendingTasks().decrementAndGet() == 0) {
                Log.i(ConfigSyncOrchestrator.TAG, "All config syncs completed");
                orchestrator.getMListener().onAllConfigsSynced(orchestrator.getMFetchedConfigs());
            }
        }
    }

}
