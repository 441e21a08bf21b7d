package com.amazon.tv.sdk.alberto.personalization.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data sharing (content personalization) per feature and per app, kept by the personalization service. */
@RunWith(RobolectricTestRunner.class)
public class ContentPersonalizationSettingsTest {

    /** The personalization service: stored states per feature and per app. */
    static final class PersonalizationService implements IAlbertoSettingsService {
        /**
         * Feature states are kept under the service's feature name, such as
         * "CONTENT_PERSONALIZATION", not the numeric id the settings API takes.
         */
        final Map<String, Integer> features = new HashMap<>();
        /**
         * The keys of this map double as the allowlisted providers.
         */
        final Map<String, Boolean> apps = new HashMap<>();
        /**
         * When set, getState throws SecurityException, which the settings are expected to absorb.
         */
        boolean refuse;

        @Override public IBinder asBinder() { return new Binder(); }
        @Override public ArrayList getAllowlistedProviders() { return new ArrayList<>(apps.keySet()); }
        @Override public int getState(String name) {
            if (refuse) {
                throw new SecurityException("caller not allowed");
            }
            // An unset feature answers 2, and the settings are expected to report that to callers
            // as 3.
            return features.containsKey(name) ? features.get(name) : 2;
        }
        /**
         * An app with no entry reads as false.
         */
        @Override public boolean getStateForApp(String appName) { return Boolean.TRUE.equals(apps.get(appName)); }
        @Override public boolean isFeatureAvailable() { return true; }
        @Override public boolean isSyncRecentContentSettingVisible() { return false; }
        @Override public void setStateForAllApps(int state, long timestamp) { }
        @Override public void setStateForApp(String appName, int state, long timestamp) {
            // Only state 1 is stored as enabled, and any other value disables the app.
            apps.put(appName, state == 1);
        }
        @Override public void setStateForFeature(String feature, int state, long timestamp) {
            features.put(feature, state);
        }
    }

    private static ContentPersonalizationSettings settingsWith(PersonalizationService service) {
        AlbertoServiceProvider provider = new AlbertoServiceProvider();
        // Bypasses any service binding by setting the field directly.
        provider.mAlbertoSettingsService = service;
        return new ContentPersonalizationSettings(provider);
    }

    @Test
    public void enablesSharingForTheFeatureAndForAnApp() {
        PersonalizationService service = new PersonalizationService();
        ContentPersonalizationSettings settings = settingsWith(service);

        assertEquals("an unset feature reads as UNSET", 3, settings.getStateValue(1));
        // Writing 2 and reading it back as 2 shows that, unlike the unset default, a stored state
        // passes through unchanged.
        assertTrue(settings.setStateValue(1, 2));
        assertEquals(2, settings.getStateValue(1));

        assertSame(ContentPersonalizationSettings.State.DISABLED, settings.getStateForApp("com.example.tv"));
        assertTrue(settings.setStateForApp("com.example.tv", ContentPersonalizationSettings.State.ENABLED));
        assertSame(ContentPersonalizationSettings.State.ENABLED, settings.getStateForApp("com.example.tv"));
        // The one app just written is the one allowlisted provider, because the fake derives the
        // list from its app map.
        assertEquals(1, settings.getAllowlistedProviders().size());
    }

    @Test
    public void refusedCallReadsAsUnset() {
        PersonalizationService service = new PersonalizationService();
        service.features.put("CONTENT_PERSONALIZATION", 0);
        service.refuse = true;
        // The stored 0 is never reached: the exception makes the read fall back to 3.
        assertEquals(3, settingsWith(service).getStateValue(1));
    }

    @Test
    public void withoutTheServiceNothingIsSharedOrChanged() {
        // With no service injected, reads return DISABLED or false, and setStateForApp reports
        // failure instead of throwing.
        ContentPersonalizationSettings settings = new ContentPersonalizationSettings(new AlbertoServiceProvider());
        assertSame(ContentPersonalizationSettings.State.DISABLED, settings.getStateForApp("com.example.tv"));
        assertFalse(settings.setStateForApp("com.example.tv", ContentPersonalizationSettings.State.ENABLED));
        assertFalse(settings.isFeatureAvailable());
    }
}
