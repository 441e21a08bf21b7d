/*
 * Tests the default-browser row on the preferences screen. Stored values go to the in-memory
 * settings provider from DefaultBrowserChangeReceiverTest, registered under the "settings"
 * authority. open() starts the activity and polls for up to one second until the preference has a
 * selected id. choose() clicks an option by its action id and polls for up to three seconds until
 * the stored value changes from the starting one. The tests check that the row header appears only
 * once a value is stored, that a choice is written, and whether a store page is opened depending
 * on whether the chosen browser's package is installed.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.alexa.settings.AlexaSettings;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settingslib.Layout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Default browser: the row shows once a browser is stored; a choice is stored and an absent browser is offered in the store. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPreferenceTest {
    private PreferencesActivity mActivity;

    @Before
    public void setUp() {
        // Registered fresh for each test, so no stored value carries over.
        Robolectric.setupContentProvider(DefaultBrowserChangeReceiverTest.DeviceSettingsProvider.class, "settings");
    }

    private String stored() {
        return AlexaSettings.Device.getString(ScreenHost.app().getContentResolver(), "WebBrowser.defaultBrowser");
    }

    private void open() throws InterruptedException {
        ScreenHost.bindCore();
        mActivity = ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PREFERENCES"));
        long end = System.currentTimeMillis() + 1000;
        // Stops once the selected id is non-zero. With nothing stored the id stays 0 and the loop
        // runs the full second, which the first test depends on.
        while (System.currentTimeMillis() < end && mActivity.mBrowserPreference.mBrowserSelectedId == 0) {
            ScreenHost.idle();
        }
    }

    private void choose(int actionId) throws InterruptedException {
        // Option action ids start at 901, so the id is turned into a list index by subtracting
        // 901; 902 selects index 1.
        List<Layout.LayoutTreeNode> rows = Layout.flattenLayoutGetter(mActivity.mBrowserPreference.mDefaultBrowsersListLayoutGetter);
        mActivity.onActionClicked((Layout.Action) rows.get(actionId - 901));
        long end = System.currentTimeMillis() + 3000;
        // Waits while the stored value still equals the starting one. If nothing was stored,
        // stored() returns null and the loop ends at once.
        while (System.currentTimeMillis() < end && "silk".equals(stored())) {
            ScreenHost.idle();
        }
    }

    @Test
    public void rowShowsOnlyOnceABrowserIsStored() throws Exception {
        open();
        // With no stored browser the selected id stays 0.
        assertEquals(0, mActivity.mBrowserPreference.mBrowserSelectedId);
        AlexaSettings.Device.putString(ScreenHost.app().getContentResolver(), "WebBrowser.defaultBrowser", "silk");
        // Opened again after storing, so the preference reads the new value when it is built.
        open();
        // 901 is the first option, the one matching the stored value.
        assertEquals(901, mActivity.mBrowserPreference.mBrowserSelectedId);
        // On failure the message lists the screen's visible texts.
        assertTrue(ScreenHost.texts(mActivity).toString(), Layout.flattenLayoutGetter(mActivity.mPreferencesLayoutGetter)
                .stream().anyMatch(n -> n instanceof Layout.Header && "Default Browser".equals(((Layout.Header) n).getTitle())));
    }

    @Test
    public void choosingAnAbsentBrowserStoresItAndOpensTheStore() throws Exception {
        AlexaSettings.Device.putString(ScreenHost.app().getContentResolver(), "WebBrowser.defaultBrowser", "silk");
        open();
        // Clears earlier starts, so the next started activity can only come from the choice.
        shadowOf(ScreenHost.app()).clearNextStartedActivities();
        choose(902);
        assertEquals("firefox", stored());
        Intent store = shadowOf(ScreenHost.app()).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=org.mozilla.tv.firefox", store.getDataString());
    }

    @Test
    public void choosingAnInstalledBrowserOnlyStoresIt() throws Exception {
        // The chosen browser's package is installed here, so the choice should only be stored and
        // no store page opened.
        ScreenHost.install("org.mozilla.tv.firefox", "Firefox");
        AlexaSettings.Device.putString(ScreenHost.app().getContentResolver(), "WebBrowser.defaultBrowser", "silk");
        open();
        shadowOf(ScreenHost.app()).clearNextStartedActivities();
        choose(902);
        assertEquals("firefox", stored());
        // No activity was started after the choice.
        assertNull(shadowOf(ScreenHost.app()).getNextStartedActivity());
    }
}
