/*
 * Tests the sync recent content preference of the hub. A dynamic proxy answers for the sharing
 * service, but only to the visibility question. It is put into the provider's static field and
 * cleared after each test. The supported flag is a secure setting written before each hub opens.
 * The switch test clicks the row and polls until the enabled setting reads 1, then searches the
 * recorded broadcasts for the change action sent to the cloud app's package.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.amazon.tv.sdk.alberto.personalization.settings.AlbertoServiceProvider;
import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.sdk.alberto.personalization.settings.IAlbertoSettingsService;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settingslib.Layout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;

/** "Sync recent content" (node 11): shown when the device and the sharing service allow it; the switch stores the choice and tells the cloud app. */
@RunWith(RobolectricTestRunner.class)
public class SyncRecentContentPreferenceTest {
    /** The sharing service of another app, answering whether the setting is offered. */
    private static void sharingService(boolean visible) {
        // Reading the INSTANCE field triggers that class's static initialisation now, before the
        // provider field is assigned below.
        ContentPersonalizationSettings.LoadContentPersonalizationSettings.INSTANCE.getClass();
        AlbertoServiceProvider.instance.mAlbertoSettingsService = (IAlbertoSettingsService) Proxy.newProxyInstance(
                IAlbertoSettingsService.class.getClassLoader(), new Class<?>[] {IAlbertoSettingsService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("isSyncRecentContentSettingVisible")) {
                        return visible;
                    }
                    // Any other method throws. An unexpected call from the code under test
                    // therefore fails the test instead of getting a default answer.
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @After
    public void tearDown() {
        // The field is static, so clearing it keeps the proxy from carrying into later tests.
        AlbertoServiceProvider.instance.mAlbertoSettingsService = null;
    }

    private static PreferencesActivity open(int supported) {
        // Written before binding and starting, so the newly opened hub reads this value.
        Settings.Secure.putInt(ScreenHost.app().getContentResolver(), "cross_device_recents_sync_supported", supported);
        ScreenHost.bindCore();
        return ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PREFERENCES"));
    }

    @Test
    public void shownOnlyWhenSupportedAndOffered() {
        sharingService(true);
        // Both conditions are needed: supported 0 with the service offering gives false, supported
        // 1 gives true, and supported 1 with the service declining gives false.
        assertFalse(open(0).mSyncRecentContentPreference.shouldShowLayout());
        assertTrue(open(1).mSyncRecentContentPreference.shouldShowLayout());
        sharingService(false);
        assertFalse(open(1).mSyncRecentContentPreference.shouldShowLayout());
    }

    @Test
    public void switchStoresTheChoiceAndTellsTheCloudApp() throws Exception {
        sharingService(true);
        PreferencesActivity activity = open(1);
        Layout.Switch row = (Layout.Switch) activity.mSyncRecentContentPreference.mSyncRecentContentLayoutGetter.get().mChildren.get(0);
        assertEquals(11, row.mNodeId);
        // The row starts off, so the click must turn sync on.
        assertFalse(row.getSwitchState());
        activity.onSwitchClicked(row);
        // The write does not happen on the click itself, so the loop idles the host for up to 3 s
        // until the secure value is 1.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && Settings.Secure.getInt(activity.getContentResolver(),
                "cross_device_recents_sync_enabled", 0) != 1) {
            ScreenHost.idle();
        }
        assertEquals(1, Settings.Secure.getInt(activity.getContentResolver(), "cross_device_recents_sync_enabled", 0));
        // The broadcast must carry both the change action and the cloud app's package; either one
        // alone does not match.
        List<Intent> sent = shadowOf(ScreenHost.app()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.amazon.tv.settings.v2.action.CROSS_DEVICE_RECENTS_SYNC_CHANGED"
                .equals(i.getAction()) && "com.amazon.firebat".equals(i.getPackage())));
    }
}
