package com.amazon.tv.settings.v2.tv.preferences.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.amazon.tv.settingslib.Layout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Privacy settings on a Fire OS device (before API 34): the device usage, app usage and interest-based ads
 * switches store the choices, and the advertising id (shown with interest-based ads) can be reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PrivacySettingLayoutTest {
    private final int mSdk = Build.VERSION.SDK_INT;
    private PreferencesActivity mActivity;

    /** Each test is a fresh start of the app: the account store and manager it keeps are made again. */
    private static void freshAccounts() {
        LocalDataStorageV3.sInstance = null;
        AccountHelpers.sAccountManager = null;
    }

    @Before
    public void setUp() throws Exception {
        freshAccounts();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        DeviceSystemServices.install(ScreenHost.app());
        shadowOf(ScreenHost.app().getPackageManager()).setSystemFeature("com.fireos.sdk.advertising_id_manager", true);
        Settings.Secure.putString(ScreenHost.app().getContentResolver(), "CountryOfPurchase", "US");
        // Apps every Fire OS device has, which the cookie consent row looks up.
        ScreenHost.install("com.amazon.kso.blackbird", "Blackbird");
        ScreenHost.install("com.amazon.dpcclient", "DPC client");
        ScreenHost.register("viewer@example.com");
        ScreenHost.bindCore();
        mActivity = ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PRIVACY_SETTINGS"));
    }

    @After
    public void tearDown() {
        freshAccounts();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    private Layout.LayoutTreeNode row(Class<?> type, int id) {
        return Layout.flattenLayoutGetter(mActivity.mPrivacySettingLayout.mPrivacySettingsLayoutGetter).stream()
                .filter(n -> type.isInstance(n) && (n instanceof Layout.Switch ? ((Layout.Switch) n).mNodeId
                        : ((Layout.Action) n).mActionId) == id).findFirst().orElse(null);
    }

    private int awaitSecure(String name, int expected) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end
                && Settings.Secure.getInt(mActivity.getContentResolver(), name, -1) != expected) {
            ScreenHost.idle();
        }
        return Settings.Secure.getInt(mActivity.getContentResolver(), name, -1);
    }

    @Test
    public void switchesStoreTheUsageAndAdChoices() {
        // App usage data: on by default; the switch turns it off.
        mActivity.onSwitchClicked((Layout.Switch) row(Layout.Switch.class, 8));
        assertEquals(0, awaitSecure("USAGE_METRICS_UPLOAD_ENABLED", 0));
        // Interest-based ads: off by default (tracking limited); the switch lets the ads follow interests.
        mActivity.onSwitchClicked((Layout.Switch) row(Layout.Switch.class, 3));
        assertEquals(0, awaitSecure("limit_ad_tracking", 0));
        // Device usage data: turning it off asks first.
        mActivity.onSwitchClicked((Layout.Switch) row(Layout.Switch.class, 6));
        assertEquals(-1, Settings.Secure.getInt(mActivity.getContentResolver(), "usage_metrics_marketing_enabled", -1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, awaitSecure("usage_metrics_marketing_enabled", 0));
    }

    /** A device without the blackbird and DPC client apps: the cookie consent check finds it unsupported. */
    @Test
    public void opensWithoutTheCookieConsentApps() {
        shadowOf(ScreenHost.app().getPackageManager()).removePackage("com.amazon.kso.blackbird");
        shadowOf(ScreenHost.app().getPackageManager()).removePackage("com.amazon.dpcclient");
        mActivity = ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PRIVACY_SETTINGS"));
        assertTrue(ScreenHost.texts(mActivity).contains("Interest-based Ads"));
    }

    @Test
    public void advertisingIdShowsWithInterestBasedAdsAndMenuResetsIt() {
        assertFalse(ScreenHost.texts(mActivity).contains("Reset Advertising ID"));
        Settings.Secure.putInt(mActivity.getContentResolver(), "limit_ad_tracking", 0);
        Settings.Secure.putString(mActivity.getContentResolver(), "advertising_id", "old-id");
        mActivity = ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PRIVACY_SETTINGS"));
        for (int i = 0; i < 8 && !ScreenHost.focused(mActivity).contains("Reset Advertising ID"); i++) {
            ScreenHost.key(mActivity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals("Reset Advertising ID", ScreenHost.focused(mActivity).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the details pane follows the focus
        // MENU on the advertising id details asks to reset it.
        ScreenHost.key(mActivity, KeyEvent.KEYCODE_MENU);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenHost.idle();
        assertNotEquals("old-id", Settings.Secure.getString(mActivity.getContentResolver(), "advertising_id"));
    }
}
