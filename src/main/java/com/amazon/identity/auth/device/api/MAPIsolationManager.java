package com.amazon.identity.auth.device.api;

import android.content.Context;

import com.amazon.identity.auth.device.Logger;
import com.amazon.tv.settingslib.MAPIsolationManagerFactory;

/**
 * Static-only wrapper over MAPIsolationManagerFactory. Each public method is synchronized on this
 * class, so the three calls never run at the same time within this class.
 */
public final class MAPIsolationManager {

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private MAPIsolationManager() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * <p>Check if an app is running in isolated mode. Isolated mode can be
     * either set statically for the app or enabled dynamically at runtime.</p>
     *
     * @return true if the app is in isolated mode.
     */
    public static synchronized boolean isAppInIsolatedMode(final Context context) {
        // Also locks the factory class so the static and runtime checks see one consistent state,
        // even against callers that lock the factory directly.
        synchronized (MAPIsolationManagerFactory.class) {
            // The static setting takes precedence. When it is set, the runtime state is never
            // queried.
            if (MAPIsolationManagerFactory.isAppInStaticIsolatedMode(context)) {
                Logger.log("IsolatedModeSwitcher", "The application is in static isolated mode");
                return true;
            }
            return MAPIsolationManagerFactory.isAppInRuntimeIsolatedMode(context);
        }
    }

    /**
     * <p>This function can be used to dynamically switch the app into isolated mode.</p>
     *
     * @param context An Android context, such as an Activity.
     * @return True if the call succeeded.
     */
    public static synchronized boolean clientDrivenSwitchAppToIsolatedMode(final Context context) {
        return MAPIsolationManagerFactory.clientDrivenSwitchAppToIsolatedMode(context);
    }

    /**
     * <p>This function can be used to dynamically switch the app out of isolated mode and back to SSO mode.</p>
     *
     * @param context An Android context, such as an Activity.
     * @return True if the call succeeded.
     */
    public static synchronized boolean clientDrivenSwitchAppToSSOMode(final Context context) {
        return MAPIsolationManagerFactory.clientDrivenSwitchAppToSSOMode(context);
    }

}
