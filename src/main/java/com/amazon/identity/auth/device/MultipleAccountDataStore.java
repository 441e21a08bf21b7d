/*
 * Data store that sends reads for the two default config names to a separate DeviceDataStore2 when
 * multiple-account support is on. All other reads go to the base store. initialize builds the
 * static instance, and the store for those names is created on first use.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MultipleAccountManager;

public final class MultipleAccountDataStore extends BaseDataStore {

    /**
     * Null until initialize runs; each call replaces it with a new store.
     */
    public static MultipleAccountDataStore instance;

    public final MultipleAccountManager accountManager;

    public final Context context;

    public final boolean multipleAccountEnabled;

    public DeviceDataStore2 pfmStore;

    public MultipleAccountDataStore(final Context context,
            final boolean multipleAccountEnabled) {
        super(context);
        this.multipleAccountEnabled = multipleAccountEnabled;
        this.context = context;
        this.accountManager = new MultipleAccountManager(context);
    }

    public static void initialize(Context context,
            Boolean isMultipleAccountEnabledOverride) {
        // A non-null override wins; the feature flag is looked up only when the override is null.
        boolean multipleAccountEnabled = (isMultipleAccountEnabledOverride != null) ? isMultipleAccountEnabledOverride
                .booleanValue() : AppUtils.isFeatureEnabled(context,
                DeviceDataStore2.FEATURE_KEY);

        // The application context is stored, so the static instance does not hold on to an
        // activity passed in.
        MultipleAccountDataStore.instance = new MultipleAccountDataStore(
                context.getApplicationContext(), multipleAccountEnabled);
    }

    @Override
    public final ValueWithFlag getValue(String path)
            throws DeviceDataStoreException {
        // The path is parsed on each read; only its name decides the routing.
        final AppSessionConfig appSessionConfig = AppSessionConfig.parse(path);
        if (multipleAccountEnabled) {
            if ("Default COR".equals(appSessionConfig.name)
                    || "Default PFM".equals(appSessionConfig.name)) {
                DeviceDataStore2 store;
                // The lock makes sure concurrent first reads create a single store. The value is
                // read after the lock is released.
                synchronized (this) {
                    if (pfmStore == null) {
                        pfmStore = new DeviceDataStore2(AppContext.getInstance(context));
                    }
                    store = pfmStore;
                }
                return store.getValue(path);
            }
        }
        // Reached when the feature is off or the name is neither of the two defaults.
        return super.getValue(path);
    }

}
