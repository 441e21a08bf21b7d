package com.amazon.tv.settings.v2.tv.applications;

import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.app;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.focused;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.key;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.start;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.tv.settings.core.SettingsCoreBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Applications hub, the installed-apps list and one app's options, opened as the launcher does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ApplicationsActivityTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database: the next test starts unregistered
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    private final List<String> mUninstalled = new ArrayList<>();

    @Before
    public void setUp() {
        ScreenHost.bindCore(new SettingsCoreBinder(app()) {
            @Override
            public void uninstallApplication(String packageName, boolean offload) {
                mUninstalled.add(packageName + (offload ? " offload" : ""));
            }
        });
        Settings.Secure.putString(app().getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.install("com.example.game", "Game");
    }

    private static Intent action(String action) {
        return new Intent(action).setPackage(app().getPackageName());
    }

    @Test
    public void hubOpensTheInstalledAppsList() throws Exception {
        ScreenHost.register("a@b.c");
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATIONS"));
        assertTrue(texts(activity).contains("Manage Installed Applications"));
        assertTrue(texts(activity).contains("Clear All Caches"));

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The list is gathered in the background.
        for (int i = 0; i < 40 && !texts(activity).contains("Game"); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }

        assertTrue(texts(activity).toString(), texts(activity).contains("Game"));
        assertTrue(activity.mAppList.stream().anyMatch(a -> a.packageName.equals("com.example.game")));
    }

    @Test
    public void usbDriveListOpenedByActionShowsTheAppsOnTheDrive() throws Exception {
        ScreenHost.register("a@b.c");
        ScreenHost.install("com.example.video", "Video");
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.example.game").applicationInfo.flags
                |= android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.MANAGE_APPLICATIONS")
                        .putExtra("filter_pref", "application_filter_usb_apps_key"));
        for (int i = 0; i < 40 && !activity.mIsSizeComputed; i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }

        assertTrue(texts(activity).toString(), texts(activity).contains("Game"));
        assertFalse(texts(activity).contains("Video"));
    }

    @Test
    public void unregisteredDeviceShowsNeitherTheListNorClearAllCaches() {
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATIONS"));
        assertFalse(texts(activity).contains("Manage Installed Applications"));
        assertFalse(texts(activity).contains("Clear All Caches"));
    }

    @Test
    public void appOptionsUninstallThroughTheCoreService() throws Exception {
        ScreenHost.register("a@b.c");
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATION_SETTINGS")
                        .putExtra("application_package_name", "com.example.game"));
        assertEquals("com.example.game", activity.mSelectedAppInfo.packageName);
        assertTrue(texts(activity).contains("Clear data"));
        assertEquals("Uninstall", focused(activity).get(0));

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Uninstall app?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The service is called off the UI thread; the details screen closes when it returns.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }
        assertEquals(Collections.singletonList("com.example.game"), mUninstalled);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void internalOnlyActionForcesTheInternalFilterOverTheExtra() {
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        .putExtra("filter_pref", "application_filter_usb_apps_key"));
        assertEquals(2, activity.mAppFilter);

        ApplicationsActivity usb = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.MANAGE_APPLICATIONS")
                        .putExtra("filter_pref", "application_filter_usb_apps_key"));
        assertEquals(3, usb.mAppFilter);
    }
}
