/*
 * Reads and writes content personalization settings through the remote settings service held by a
 * shared AlbertoServiceProvider. Every call fetches the service with getService. SecurityException
 * and RemoteException, including a failed bind, become logged defaults: false, an empty list or a
 * fixed state value. States cross this class as 1-based State ordinals and are stored remotely as
 * 0-based values. Writes pass a seconds timestamp through a consumer object to
 * callAlbertoWithSideEffect.
 */
package com.amazon.tv.sdk.alberto.personalization.settings;

import android.os.RemoteException;

import androidx.work.UnboxedEnumNames;

import com.amazon.p11.spy.logging.Logg;
import com.google.common.collect.LayoutBuilders;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ContentPersonalizationSettings {

    private static final String TAG = "ContentPersonalizationSettings";
    /**
     * Immutable fallback returned when the provider list cannot be fetched.
     */
    private static final List<String> EMPTY_PROVIDER_LIST = Collections.emptyList();
    public final AlbertoServiceProvider mAlbertoServiceProvider;

    /**
     * Holder class: INSTANCE is built on the first access to this class, and JVM class
     * initialization runs that only once, even when threads access it concurrently.
     */
    public static final class LoadContentPersonalizationSettings {
        public static final ContentPersonalizationSettings INSTANCE;

        static {
            // Initialize the singleton instance
            if (AlbertoServiceProvider.instance == null) {
                // An existing shared provider is reused, so its cached binding is kept.
                AlbertoServiceProvider.instance = new AlbertoServiceProvider();
            }
            AlbertoServiceProvider albertoServiceProvider = AlbertoServiceProvider.instance;
            INSTANCE = new ContentPersonalizationSettings(albertoServiceProvider);
        }
    }

    /** A content personalization state; the unboxed forms below carry ordinal + 1. */
    public enum State {
        DISABLED, ENABLED, UNSET
    }

    public ContentPersonalizationSettings(AlbertoServiceProvider albertoServiceProvider) {
        this.mAlbertoServiceProvider = albertoServiceProvider;
    }

    /**
     * Returns true only when getService and the consumer's call both finish without
     * SecurityException or RemoteException. Other exceptions propagate to the caller.
     */
    public final boolean callAlbertoWithSideEffect(String methodName, AlbertoSettingsConsumer consumer) {
        boolean success = false;

        try {
            consumer.call(this.mAlbertoServiceProvider.getService());
            success = true;
        } catch (SecurityException se) {
            Logg.e(TAG, "Security exception encountered while calling %s in Alberto: %s", new Object[]{methodName, se.getMessage()});
        } catch (RemoteException re) {
            Logg.e(TAG, "Remote exception encountered while calling %s in Alberto: %s", new Object[]{methodName, re.getMessage()});
        }

        return success;
    }

    public final List<String> getAllowlistedProviders() {
        // Returned and logged unchanged if either caught exception occurs.
        List<String> allowlistedProviders = EMPTY_PROVIDER_LIST;

        try {
            allowlistedProviders = this.mAlbertoServiceProvider.getService().getAllowlistedProviders();
        } catch (SecurityException se) {
            Logg.e(TAG, "Security exception encountered while calling %s in Alberto: %s", new Object[]{"GetAllowlistedProviders", se.getMessage()});
        } catch (RemoteException re) {
            Logg.e(TAG, "Remote exception encountered while calling %s in Alberto: %s", new Object[]{"GetAllowlistedProviders", re.getMessage()});
        }

        Logg.d(TAG, "list of allowlisted providers returned from storage - " + allowlistedProviders.toString());
        return allowlistedProviders;
    }

    public final int getStateValue(int feature) {
        String featureString = LayoutBuilders.personalizationFeatureName(feature);
        Logg.d(TAG, "Getting feature state requested for content personalization - %s ", new Object[]{featureString});

        // Default used when the call fails. The mapping below turns it into 3, so a failed read
        // reports UNSET.
        int state = 2;

        try {
            state = this.mAlbertoServiceProvider.getService().getState(featureString);
        } catch (SecurityException se) {
            Logg.e(TAG, "Security exception encountered while calling %s in Alberto: %s", new Object[]{"GetFeatureState", se.getMessage()});
        } catch (RemoteException re) {
            Logg.e(TAG, "Remote exception encountered while calling %s in Alberto: %s", new Object[]{"GetFeatureState", re.getMessage()});
        }

        // Stored values map to 1-based state ordinals; 0 marks an unknown stored value
        int mappedState;
        // For example, stored 0 gives 1 (DISABLED), 1 gives 2 (ENABLED) and 2 gives 3 (UNSET),
        // while 7 gives 0.
        switch (state) {
            case 0:
                mappedState = 1;
                break;
            case 1:
                mappedState = 2;
                break;
            case 2:
                mappedState = 3;
                break;
            default:
                mappedState = 0;
                break;
        }

        if (mappedState == 0) {
            Logg.d(TAG, "invalid state returned for content personalization");
            // Unknown stored values are reported as 3, the same as UNSET.
            return 3;
        } else {
            Logg.d(TAG, "content personalization state returned from storage ".concat(UnboxedEnumNames.personalizationStateName(mappedState)));
            return mappedState;
        }
    }

    public final int getStateValueForApp(String app) {
        Logg.d(TAG, "Getting content personalization state for app - %s", new Object[]{app});

        // Stays false when the call fails, which maps to 1 (DISABLED).
        boolean state = false;

        try {
            state = this.mAlbertoServiceProvider.getService().getStateForApp(app);
        } catch (SecurityException se) {
            Logg.e(TAG, "Security exception encountered while calling %s in Alberto: %s", new Object[]{"GetAppState", se.getMessage()});
        } catch (RemoteException re) {
            Logg.e(TAG, "Remote exception encountered while calling %s in Alberto: %s", new Object[]{"GetAppState", re.getMessage()});
        }

        // false gives 1 (DISABLED) and true gives 2 (ENABLED), so a per-app read never yields
        // UNSET.
        int mappedState = (!state) ? 1 : (state ? 2 : 0);

        if (mappedState == 0) {
            Logg.d(TAG, "invalid state returned for content personalization for app");
            return 1;
        } else {
            Logg.d(TAG, "content personalization state for app returned from storage - ".concat(UnboxedEnumNames.personalizationStateName(mappedState)));
            return mappedState;
        }
    }

    public final State getStateForApp(String app) {
        // Subtracts 1 to index State.values(): 1 gives DISABLED and 2 gives ENABLED.
        return State.values()[getStateValueForApp(app) - 1];
    }

    public final boolean setStateForApp(String app, State state) {
        // Adds 1 to the ordinal. For example, UNSET (ordinal 2) is passed as 3 and stored as 2.
        return setStateValueForApp(app, state.ordinal() + 1);
    }

    public final boolean isFeatureAvailable() {
        // Reported as false when the service cannot be reached or the call fails.
        boolean available = false;

        try {
            available = this.mAlbertoServiceProvider.getService().isFeatureAvailable();
        } catch (SecurityException se) {
            Logg.e(TAG, "Security exception encountered while calling %s in Alberto: %s", new Object[]{"IsFeatureAvailable", se.getMessage()});
        } catch (RemoteException re) {
            Logg.e(TAG, "Remote exception encountered while calling %s in Alberto: %s", new Object[]{"IsFeatureAvailable", re.getMessage()});
        }

        Logg.d(TAG, "Is content personalization feature available on device? " + available);
        return available;
    }

    public final boolean isSyncRecentContentSettingVisible() {
        // Same fallback as isFeatureAvailable: false on either caught exception.
        boolean visible = false;

        try {
            visible = this.mAlbertoServiceProvider.getService().isSyncRecentContentSettingVisible();
        } catch (SecurityException se) {
            Logg.e(TAG, "Security exception encountered while calling %s in Alberto: %s", new Object[]{"IsSyncRecentContentSettingVisible", se.getMessage()});
        } catch (RemoteException re) {
            Logg.e(TAG, "Remote exception encountered while calling %s in Alberto: %s", new Object[]{"IsSyncRecentContentSettingVisible", re.getMessage()});
        }

        Logg.d(TAG, "Is sync recent content setting visible in Settings? " + visible);
        return visible;
    }

    public final boolean setStateValue(int feature, int state) {
        String featureString = LayoutBuilders.personalizationFeatureName(feature);
        // A state of 0 is rejected with a NullPointerException, since throw null raises one.
        // States 1 to 3 are stored as 0 to 2.
        if (state == 0) {
            throw null;
        }
        // Convert the 1-based state ordinal to the stored value
        int mappedState = state - 1;

        // Whole seconds since the epoch, truncated. For example, 12,345 ms becomes 12.
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Logg.d(TAG, "Setting content personalization for %s with value %d", new Object[]{featureString, mappedState});
        // Returns false when binding or sending fails. The write is one-way, so an error inside
        // the service is not seen here.
        return this.callAlbertoWithSideEffect("SetFeatureState", new SetFeatureStateConsumer(featureString, mappedState, timestamp));
    }

    public final boolean setStateValueForApp(String app, int state) {
        if (state == 0) {
            // The same rejection of 0 as in setStateValue.
            throw null;
        }
        // The same 1-based to stored conversion as setStateValue; for example, state 2 is stored as 1.
        int mappedState = state - 1;

        long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Logg.d(TAG, "Setting content personalization state for app %s with value %d", new Object[]{app, mappedState});
        return this.callAlbertoWithSideEffect("SetAppState", new SetAppStateConsumer(app, mappedState, timestamp));
    }

    /**
     * A single action against the bound service, so that every write shares one fetch and one
     * error path in callAlbertoWithSideEffect.
     */
    @FunctionalInterface
    public interface AlbertoSettingsConsumer {
        void call(IAlbertoSettingsService service) throws RemoteException, SecurityException;
    }
}
