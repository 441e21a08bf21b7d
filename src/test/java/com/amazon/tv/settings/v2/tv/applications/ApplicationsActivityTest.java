/*
 * Opens the Applications activity under Robolectric through each action it answers to and checks
 * the screens it builds. The ScreenHost helpers bind a SettingsCoreBinder, install fake packages,
 * start the activity, send keys and read visible or focused texts. setUp records uninstall calls
 * in mUninstalled instead of performing them, sets a country and installs "com.example.game" for
 * every test; tests that need the full hub register an account first. Background work is awaited
 * by loops of up to 40 rounds of a 25 ms sleep followed by idling, which is about 1 s. After each
 * test the account storage singleton is cleared.
 */
package com.amazon.tv.settings.v2.tv.applications;

import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.app;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.focused;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.key;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.start;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.storage.StorageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.adep.HarmfulAppInfoProvider;
import com.amazon.storage.offload.ManualOffloadInfoProvider;
import com.amazon.storage.offload.OffloadContractConstants;
import com.amazon.tv.settings.core.SettingsCoreBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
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

    /**
     * Each uninstall call adds one entry: the package name, with " offload" appended when the
     * offload flag is true.
     */
    private final List<String> mUninstalled = new ArrayList<>();

    @Before
    public void setUp() {
        // The override replaces the real uninstall, so the test records what the screen asked for
        // and nothing is removed.
        ScreenHost.bindCore(new SettingsCoreBinder(app()) {
            @Override
            public void uninstallApplication(String packageName, boolean offload) {
                mUninstalled.add(packageName + (offload ? " offload" : ""));
            }
        });
        Settings.Secure.putString(app().getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.install("com.example.game", "Game");
    }

    /**
     * setPackage keeps resolution to this app, so a matching filter in another package cannot
     * answer the intent.
     */
    private static Intent action(String action) {
        return new Intent(action).setPackage(app().getPackageName());
    }

    @Test
    public void hubOpensTheInstalledAppsList() throws Exception {
        // Registration must come before start; the unregistered test below shows that both rows
        // are hidden without it.
        ScreenHost.register("a@b.c");
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATIONS"));
        assertTrue(texts(activity).contains("Manage Installed Applications"));
        assertTrue(texts(activity).contains("Clear All Caches"));

        // Center on the first focused row opens the list of installed apps.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The list is gathered in the background.
        for (int i = 0; i < 40 && !texts(activity).contains("Game"); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }

        assertTrue(texts(activity).toString(), texts(activity).contains("Game"));
        // Checks the activity's model as well as the visible label.
        assertTrue(activity.mAppList.stream().anyMatch(a -> a.packageName.equals("com.example.game")));
    }

    /** The list's own action: its getters measure the apps while the screen is created, reading the fragment. */
    @Test
    public void manageApplicationsActionOpensTheList() throws Exception {
        ScreenHost.register("a@b.c");
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.MANAGE_APPLICATIONS"));
        for (int i = 0; i < 40 && !texts(activity).contains("Game"); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }
        assertTrue(texts(activity).toString(), texts(activity).contains("Game"));
    }

    /** App details without a package: the screen finishes in onCreate and no layout is built for it. */
    @Test
    public void detailsWithoutAPackageFinishBeforeAnyLayout() {
        // Only create() is called, because the activity finishes inside onCreate and later
        // lifecycle steps would have no screen to work with.
        ApplicationsActivity activity = Robolectric.buildActivity(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATION_SETTINGS")).create().get();
        assertTrue(activity.isFinishing());
        // A null mLayout shows that the early finish happens before any layout is inflated.
        assertNull(activity.mLayout);
    }

    /** The platform's app-details action without a package URI: the screen finishes instead of crashing. */
    @Test
    public void platformDetailsWithoutADataUriFinish() {
        ApplicationsActivity activity = Robolectric.buildActivity(ApplicationsActivity.class,
                action(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbDriveListOpenedByActionShowsTheAppsOnTheDrive() throws Exception {
        ScreenHost.register("a@b.c");
        ScreenHost.install("com.example.video", "Video");
        // The external-storage flag is set on the game only, so the USB filter should keep it and
        // leave out Video.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.example.game").applicationInfo.flags
                |= android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.MANAGE_APPLICATIONS")
                        .putExtra("filter_pref", "application_filter_usb_apps_key"));
        // Waits on the size computation flag rather than on a label, because the filtered list is
        // ready only after sizes are known.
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
        // Uninstall is the row that holds focus when the options screen opens.
        assertEquals("Uninstall", focused(activity).get(0));

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Uninstall app?", shadowOf(confirm).getTitle().toString());
        // In this dialog BUTTON_NEGATIVE is the button that goes ahead with the uninstall, as the
        // recorded call below shows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The service is called off the UI thread; the details screen closes when it returns.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }
        // Exactly one call, with no " offload" suffix, so the app was removed rather than
        // archived.
        assertEquals(Collections.singletonList("com.example.game"), mUninstalled);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void internalOnlyActionForcesTheInternalFilterOverTheExtra() {
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        .putExtra("filter_pref", "application_filter_usb_apps_key"));
        // The platform action yields filter 2 even though the extra asks for USB apps; the same
        // extra on the custom action below yields 3.
        assertEquals(2, activity.mAppFilter);

        ApplicationsActivity usb = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.MANAGE_APPLICATIONS")
                        .putExtra("filter_pref", "application_filter_usb_apps_key"));
        assertEquals(3, usb.mAppFilter);
    }

    @Test
    public void clearCacheEmptiesTheAppsCacheAndMeasuresItAgain() throws Exception {
        ScreenHost.register("a@b.c");
        // Clearing the factory makes the next size computer a fresh one, which reads the storage
        // stats set up below.
        ApplicationSizeComputerFactory.instance = null; // measures with this test's storage stats
        shadowOf(app().getPackageManager()).addPackage("com.example.cached"); // an app with its apk and data
        File cache = new File(app().getPackageManager().getApplicationInfo("com.example.cached", 0).dataDir, "cache");
        // A nested directory with one file, so the cache is not empty before the clear and the
        // later check has something to prove.
        assertTrue(new File(cache, "thumbs").mkdirs() && new File(cache, "thumbs/1.png").createNewFile());
        // 4096 code, 3072 data and 1024 cache bytes; the 1024 must show up as the app's cache size
        // before the clear.
        StorageStats stats = new StorageStats();
        stats.codeBytes = 4096;
        stats.dataBytes = 3072;
        stats.cacheBytes = 1024;
        shadowOf(app().getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                "com.example.cached", android.os.Process.myUserHandle(), stats);
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATION_SETTINGS")
                        .putExtra("application_package_name", "com.example.cached"));
        // Launch application, Force stop, Uninstall, Clear data, then Clear cache.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Clear cache", focused(activity).get(0));
        assertEquals(1024, activity.mAppSizeInfoMap.get("com.example.cached").mCacheSize);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The loop ends when a new measurement has replaced the 1024 with 0, or after about 1 s.
        for (int i = 0; i < 40 && activity.mAppSizeInfoMap.get("com.example.cached").mCacheSize != 0; i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }
        // An empty listing means both the file and the "thumbs" directory were removed from the
        // cache directory.
        assertEquals(0, cache.list().length);
        assertEquals(0, activity.mAppSizeInfoMap.get("com.example.cached").mCacheSize);
    }

    @Test
    public void storeAppOffersArchivingWhenTheDeviceOffloadsApps() throws Exception {
        ScreenHost.register("a@b.c");
        // Turning manual offload support on in this provider is what makes the Archive option
        // possible.
        Robolectric.setupContentProvider(ManualOffloadInfoProvider.class, "com.amazon.provider.storage.offload");
        ContentValues offload = new ContentValues();
        offload.put("isManualOffloadSupported", "true");
        app().getContentResolver().update(OffloadContractConstants.Paths.MANUAL_APP_OFFLOAD_INFO_URI, offload, null, null);
        // An app the store installed, without a launcher activity.
        shadowOf(app().getPackageManager()).addPackage("com.example.stored");
        // The installer name marks the package as a store install; the app has no launcher
        // activity.
        app().getPackageManager().setInstallerPackageName("com.example.stored", "com.amazon.venezia");
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                action("com.amazon.device.settings.action.APPLICATIONS"));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The app has no label, so its package name is the text the list shows.
        for (int i = 0; i < 40 && !texts(activity).contains("com.example.stored"); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }
        // Filter, Sort, then the apps by name.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(texts(activity).toString(), texts(activity).contains("Archive"));
    }

    @Test
    public void appTheDeviceFindsHarmfulIsMarkedWhileTheScreenIsShown() throws Exception {
        // SDK_INT is saved and restored in finally, so the lowered value cannot leak into other
        // tests that share the JVM.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30); // harmful apps are tracked below API 34
        try {
            Robolectric.setupContentProvider(HarmfulAppInfoProvider.class, "com.amazon.adep.provider");
            ApplicationsActivity activity = start(ApplicationsActivity.class,
                    action("com.amazon.device.settings.action.APPLICATIONS"));
            // Before any update the provider knows of no harmful app.
            assertFalse(activity.isHarmfulApp("com.example.game"));

            ContentValues harmful = new ContentValues();
            harmful.put("packageName", "com.example.game");
            harmful.put("warningMessage", "This app may harm your device");
            // The activity is already on screen when the provider changes; the poll shows it picks
            // up the change while it is shown.
            app().getContentResolver().update(Uri.parse("content://com.amazon.adep.provider/harmfulAppInfo"), harmful, null, null);
            for (int i = 0; i < 40 && !activity.isHarmfulApp("com.example.game"); i++) {
                Thread.sleep(25);
                ScreenHost.idle();
            }
            // The stored value is the warning message, keyed by package name.
            assertEquals("This app may harm your device", activity.mHarmfulAppsInfo.get("com.example.game"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
