/*
 * Covers two work services by calling onHandleWork directly on a created service, so each runs
 * synchronously on the test thread. For UpdateKOTAService, the test expects an app-update action
 * to block updates of a system app marked as a partition stub and to unblock a full system app.
 * For PersistUIUninstallInfoService, the test expects a package from the UI uninstall action to be
 * stored in shared preferences and any other action to be ignored.
 */
package com.amazon.systemappuninstalllib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.amazon.dcp.ota.OTAController;
import com.amazon.systemappuninstalllib.service.PersistUIUninstallInfoService;
import com.amazon.systemappuninstalllib.service.UpdateKOTAService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UiUninstallAndKotaTest {
    /**
     * Installs a system app; with stub true it also gets an activity whose MAIN filter carries the
     * system_partition_stub category, the marker the KOTA test relies on.
     */
    private static void installSystemApp(Application app, String pkg, boolean stub) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        if (stub) {
            ComponentName main = new ComponentName(pkg, pkg + ".Stub");
            Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory("com.amazon.device.category.system_partition_stub");
            Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private static void updated(Application app, String pkg) {
        Intent work = new Intent("com.amazon.tv.action.SET_APP_UPDATE_KOTA").putExtra("packageName", pkg);
        // Calls onHandleWork directly, skipping the work queue.
        Robolectric.buildService(UpdateKOTAService.class).create().get().onHandleWork(work);
    }

    @Test
    public void updatedStubAppIsBlockedAndAFullAppUnblocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSystemApp(app, "com.example.stub", true);
        installSystemApp(app, "com.example.full", false);
        // Blocked beforehand so the update visibly unblocks it.
        new OTAController(app).blockApp("com.example.full");

        updated(app, "com.example.stub");
        updated(app, "com.example.full");

        assertTrue(new OTAController(app).isAppBlocked("com.example.stub"));
        assertFalse(new OTAController(app).isAppBlocked("com.example.full"));
    }

    @Test
    public void uiUninstallIsRememberedAndOtherActionsIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        PersistUIUninstallInfoService service = Robolectric.buildService(PersistUIUninstallInfoService.class).create().get();
        service.onHandleWork(new Intent("com.amazon.tv.action.UI_UNINSTALL_PREF").putExtra("packageName", "com.example.app"));
        // An action other than UI_UNINSTALL_PREF must leave the list untouched.
        service.onHandleWork(new Intent("other").putExtra("packageName", "com.example.other"));

        // Mode 0 is MODE_PRIVATE; getStringSet returns null when nothing was stored, and the
        // contains check then throws.
        java.util.Set<String> uninstalled = app.getSharedPreferences("ui_systemapp_uninstall_prefs", 0)
                .getStringSet("uninstalledAppsList", null);
        assertTrue(uninstalled.contains("com.example.app"));
        assertFalse(uninstalled.contains("com.example.other"));
    }
}
