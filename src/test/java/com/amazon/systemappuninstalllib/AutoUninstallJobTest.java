/*
 * Runs the automatic uninstall job for apps not supported in the user's country, with the test
 * application itself as the uninstaller. A config JSON written to a temporary file is named by the
 * remote_configuration_url global setting and synced into SettingsConfigProvider; the job reads it
 * through the host's config provider. The test expects only the updated system app whose country
 * list is DE to be uninstalled and its updates blocked through OTAController, while the app listed
 * for ALL countries stays. The job must finish without asking to be rescheduled.
 */
package com.amazon.systemappuninstalllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.amazon.dcp.ota.OTAController;
import com.amazon.tv.settings.v2.AutoAppUninstallConfigProviderImpl;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Robolectric creates HostApp as the application, so RuntimeEnvironment.getApplication() returns
 * it and the cast in the test holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AutoUninstallJobTest.HostApp.class)
public class AutoUninstallJobTest {
    /** The host application uninstalls through settings core; this one records the request and reports success. */
    public static class HostApp extends Application implements SystemAppUninstaller {
        /**
         * Package names in the order the job asked to uninstall them.
         */
        final List<String> uninstalled = new ArrayList<>();

        @Override public boolean canSystemAppUninstallerBeScheduled() { return true; }

        @Override public AutoAppUninstallConfigProviderImpl getAutoAppUninstallConfigurationProvider() {
            // Reads the uninstall config through the same SettingsConfigProvider type the test
            // syncs.
            return new AutoAppUninstallConfigProviderImpl(new SettingsConfigProvider(this));
        }

        @Override public void uninstallPackage(String packageName, AppUninstallCallback callback) {
            uninstalled.add(packageName);
            // Reports success at once, on the calling thread.
            callback.callback.onUninstallComplete(true);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a package with the shadow package manager using the given ApplicationInfo flags
     * and, when metaKey is not null, a true boolean meta-data entry under that key.
     */
    private static void install(Application app, String pkg, int flags, String metaKey) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        if (metaKey != null) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putBoolean(metaKey, true);
        }
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appNotSupportedInTheUsersCountryIsUninstalledAndItsUpdatesBlocked() throws Exception {
        HostApp app = (HostApp) RuntimeEnvironment.getApplication();
        // Settings core, installed as a system app carrying the block-update supported meta-data.
        install(app, "com.amazon.tv.settings.core", ApplicationInfo.FLAG_SYSTEM, "com.amazon.tv.settings.blockupdate.supported");
        // An updated system app; the config below lists only DE as its supported country.
        install(app, "com.example.regional", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, null);
        // A non-system app that the config supports in ALL countries.
        install(app, "com.example.everywhere", 0, null);
        File config = folder.newFile("settings.json");
        Files.write(config.toPath(), ("{\"auto2PAppUninstallConfig\":{\"isFeatureSupported\":true,\"appConfigList\":["
                + "{\"packageName\":\"com.example.regional\",\"supportedPFMs\":[\"ALL\"],\"supportedCORs\":[\"DE\"]},"
                + "{\"packageName\":\"com.example.everywhere\",\"supportedPFMs\":[\"ALL\"],\"supportedCORs\":[\"ALL\"]}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // A file URI serves as the remote configuration location.
        Settings.Global.putString(app.getContentResolver(), "remote_configuration_url", config.toURI().toString());
        SettingsConfigProvider provider = new SettingsConfigProvider(app);
        provider.remoteConfigManager.sync(provider);
        // The sync completes asynchronously; this polls up to 50 times at 100 ms until the
        // uninstall config appears.
        for (int i = 0; i < 50 && provider.getConfig().getAuto2PAppUninstallConfig() == null; i++) {
            Thread.sleep(100);
        }

        AutoUnsupportedAppsUninstallService service =
                Robolectric.buildService(AutoUnsupportedAppsUninstallService.class).create().get();
        // Job id 2001 is the id the boot test finds the scheduled job under.
        JobParameters params = new JobParameters(null, null, 2001, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null);
        // true means the work continues off this thread, so the test then polls until jobFinished
        // has been called.
        assertTrue(service.onStartJob(params));
        for (int i = 0; i < 50 && !Shadows.shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(100);
        }

        assertEquals(1, app.uninstalled.size());
        assertEquals("com.example.regional", app.uninstalled.get(0));
        assertTrue(new OTAController(app).isAppBlocked("com.example.regional"));
        assertFalse(new OTAController(app).isAppBlocked("com.example.everywhere"));
        // The uninstall reported success, so no reschedule is asked for.
        assertFalse(Shadows.shadowOf(service).getIsRescheduleNeeded());
    }
}
