package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;

/**
 * Handles the synchronization of multiple configuration providers. It runs each provider's sync on the
 * ExecutorService, holds the fetched config objects, and triggers the onAllConfigsSynced() callback when all
 * syncs are completed.
 */
@Getter
public final class ConfigSyncOrchestrator {

    public static final String TAG = Utils.getSafeTag(ConfigSyncOrchestrator.class.getSimpleName());

    public final Context mContext;
    public final ExecutorService mExecutorService;
    public final ConfigSyncListener mListener;
    public final ArrayList<ConfigProvider<?>> mConfigProviders;
    public final HashMap<String, Object> mFetchedConfigs = new HashMap<>();
    public final AtomicInteger mPendingTasks = new AtomicInteger(0);

    /**
     * Callback interface for receiving the result of config sync operations
     */
    public interface ConfigSyncListener {
        void onAllConfigsSynced(HashMap<String, Object> syncedSettingsConfig);
    }

    public ConfigSyncOrchestrator(Context context, ExecutorService executorService,
            ConfigSyncListener listener, ConfigRegistry configRegistry) {
        mContext = context;
        mExecutorService = executorService;
        mListener = listener;

        // Only providers enabled at construction time are kept. A provider that becomes enabled
        // later is not picked up by this instance.
        ArrayList<ConfigProvider<?>> enabledProviders = new ArrayList<>();
        for (ConfigProvider<?> provider : configRegistry.configProviders) {
            if (provider.isEnabled(context)) {
                enabledProviders.add(provider);
            }
        }
        mConfigProviders = enabledProviders;

        // The counter starts at the number of enabled providers, and each finished or failed
        // provider task takes one off it, so the listener fires once the last one reaches zero. A
        // provider that never reports back leaves the count above zero, and the listener is then
        // never called.
        mPendingTasks.set(mConfigProviders.size());
    }

    // Starts the sync process for all registered enabled config providers
    /**
     * Called once per provider when its sync has ended, whether it fetched a config or not; the
     * last one tells the listener, with every config fetched.
     */
    public void onProviderSyncFinished() {
        if (mPendingTasks.decrementAndGet() == 0) {
            Log.i(TAG, "All config syncs completed");
            mListener.onAllConfigsSynced(mFetchedConfigs);
        }
    }

    public void startSync() {
        // With no providers the count is already zero and no task would ever decrement it, so the
        // listener is called directly here with an empty map.
        if (mConfigProviders.isEmpty()) {
            Log.i(TAG, "No enabled config providers found");
            mListener.onAllConfigsSynced(mFetchedConfigs);
            return;
        }

        Log.i(TAG, "Starting sync for " + mConfigProviders.size() + " config providers");
        // The tasks run on the given executor. With a single-thread executor the providers sync
        // one after another in list order.
        for (ConfigProvider<?> provider : mConfigProviders) {
            ProviderSyncCallback callback = new ProviderSyncCallback(this, provider);
            mExecutorService.execute(callback);
        }
    }
}
