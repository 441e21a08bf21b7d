/*
 * Checks FTSettingsGating.isSettingsEnabled against a kids app set up in Robolectric. The setup
 * has an activity answering the CHILD_SETTINGS action and a provider at the feature settings
 * authority. The provider's call result carries a static switch, so the test can flip the answer
 * between calls. Without that setup the gate must report false.
 */
package com.amazon.tahoe.ftv.api.contentprovider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Whether the kids (FreeTime) settings entry is shown: the kids app's screen and its feature switch. */
@RunWith(RobolectricTestRunner.class)
public class FTSettingsGatingTest {

    /** The kids app's feature provider, with its settings switch. */
    public static class KidsFeatures extends ContentProvider {
        /**
         * Static so the test can change the answer after Robolectric has created the provider
         * instance.
         */
        static boolean enabled;

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Only the settings_enabled method answers; any other method gets null.
            if (!"settings_enabled".equals(method)) {
                return null;
            }
            Bundle result = new Bundle();
            // The switch travels under the data_settings_enabled key.
            result.putBoolean("data_settings_enabled", enabled);
            return result;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void installKidsApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName screen = new ComponentName("com.amazon.tahoe", "com.amazon.tahoe.ChildSettingsActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter("com.amazon.tahoe.ftv.action.CHILD_SETTINGS");
        // CATEGORY_DEFAULT is needed for an implicit intent to resolve to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, filter);
        // Registers the provider under the authority whose call the gate reads.
        Robolectric.setupContentProvider(KidsFeatures.class, "com.amazon.tahoe.ftv.feature.settings");
    }

    @Test
    public void enabledWhenTheKidsAppOffersItsSettings() throws Exception {
        installKidsApp();
        KidsFeatures.enabled = true;
        assertTrue(FTSettingsGating.isSettingsEnabled(RuntimeEnvironment.getApplication()));
        KidsFeatures.enabled = false;
        assertFalse(FTSettingsGating.isSettingsEnabled(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void disabledWithoutTheKidsApp() {
        // Nothing is registered here, so both the screen and the provider are absent.
        assertFalse(FTSettingsGating.isSettingsEnabled(RuntimeEnvironment.getApplication()));
    }
}
