/*
 * Lazily builds one ProfileManager from the application context and the platform's profile,
 * account, token and preference services, and hands it out through a shared singleton. getInstance
 * uses double-checked locking on the class object, so the first caller on any thread pays for
 * construction and later callers read the volatile field without locking. Callers get the manager
 * as IProfileManager and cast it back to ProfileManager when they need its concrete methods.
 */
package com.amazon.tv.settings.v2.profiles;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.settings.v2.SettingsApplication;

import lombok.Getter;

/**
 * Lazily creates and holds the single profile manager of the application.
 */
@Getter
public final class ProfileManagerFactory {

    /**
     * Volatile is what makes double-checked locking correct: other threads never see a reference
     * to a factory whose fields are not yet written.
     */
    @SuppressWarnings("all") // required for double checked locking
    public static volatile ProfileManagerFactory sInstance;

    /**
     * Declared as the interface even though the constructor only accepts the concrete
     * ProfileManager.
     */
    public final IProfileManager profileManager;

    public ProfileManagerFactory(final ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    @SuppressWarnings("all") // required for double checked locking
    public static ProfileManagerFactory getInstance() {

        // Fast path: once set, no lock is taken.
        if (sInstance == null) {
            synchronized (ProfileManagerFactory.class) {
                // Re-checked under the lock so two threads that both passed the first check build
                // only one manager.
                if (sInstance == null) {
                    // Requires SettingsApplication.sInstance to be set before the first call.
                    final Context applicationContext = SettingsApplication.sInstance.getApplicationContext();

                    final ProfileManager profileManager =
                            new ProfileManager(applicationContext,
                                    AmazonProfileManager.getAmazonProfileManager(applicationContext),
                                    new com.amazon.prism.management.ProfileManager(applicationContext),
                                    new MAPAccountManager(applicationContext),
                                    new TokenManagement(applicationContext),
                                    new PrismRequestFactory(),
                                    PreferenceManager.getDefaultSharedPreferences(applicationContext));

                    // Published only after the manager is fully constructed.
                    sInstance = new ProfileManagerFactory(profileManager);
                }
            }
        }

        return sInstance;
    }
}
