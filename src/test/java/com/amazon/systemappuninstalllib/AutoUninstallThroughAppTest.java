/*
 * Builds the chain the app uses for automatic uninstalls. The setup includes the manifest's
 * SettingsApplication, a SettingsCoreBinder answering the core service intent, and a synced remote
 * config limiting one updated system app to DE. The boot broadcast is expected to schedule job
 * 2001. The test starts the job's own service class and loops, pumping the main looper and the
 * package manager's pending uninstall callbacks until the job finishes. It then drains the
 * executor and checks the package was deleted and its updates blocked.
 */
package com.amazon.systemappuninstalllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.dcp.ota.OTAController;
import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The auto-uninstall job as the app runs it: scheduled at boot, uninstalling through SettingsApplication and settings core. */
@RunWith(RobolectricTestRunner.class)
public class AutoUninstallThroughAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a package with the given flags and, when metaKey is not null, a true boolean
     * meta-data entry under that key.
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
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void bootSchedulesTheJobWhichUninstallsTheAppNotSupportedInTheUsersCountry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application class must be SettingsApplication, which routes the uninstall
        // through settings core.
        assertTrue(app instanceof SettingsApplication);
        try {
            WorkManager.getInstance(app); // the boot broadcast reaches receivers that queue work
        } catch (IllegalStateException notYet) {
            // Only initialises when nothing did yet, since WorkManager.initialize throws if called
            // twice.
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Intent core = Utils.createCoreServiceIntent();
        // Binding the core service intent returns a SettingsCoreBinder over this app, so the
        // uninstall request reaches the shadow package manager.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(core, core.getComponent(), new SettingsCoreBinder(app));
        install(app, "com.amazon.tv.settings.core", ApplicationInfo.FLAG_SYSTEM, "com.amazon.tv.settings.blockupdate.supported");
        install(app, "com.example.regional", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, null);
        File config = folder.newFile("settings.json");
        Files.write(config.toPath(), ("{\"auto2PAppUninstallConfig\":{\"isFeatureSupported\":true,\"appConfigList\":["
                + "{\"packageName\":\"com.example.regional\",\"supportedPFMs\":[\"ALL\"],\"supportedCORs\":[\"DE\"]}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Settings.Global.putString(app.getContentResolver(), "remote_configuration_url", config.toURI().toString());
        SettingsConfigProvider provider = new SettingsConfigProvider(app);
        provider.remoteConfigManager.sync(provider);
        for (int i = 0; i < 50 && provider.getConfig().getAuto2PAppUninstallConfig() == null; i++) {
            Thread.sleep(100);
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is only delivered once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow JobScheduler keeps scheduled jobs; null here means boot scheduled nothing
        // under 2001.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(2001);
        assertNotNull("boot did not schedule the auto-uninstall job", job);

        AutoUnsupportedAppsUninstallService service = Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(AutoUnsupportedAppsUninstallService.class)).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, 2001, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null)));
        // Settings core binds on the main looper and the package manager reports the removal.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            // Each of at most 100 passes waits 20 ms, runs main-looper work for the binding and
            // delivers uninstall results, about two seconds in all.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        }
        // The job may finish before its executor has blocked the app's updates.
        service.mExecutor.shutdown();
        // awaitTermination returns false after five seconds without finishing, which fails the
        // test.
        assertTrue(service.mExecutor.awaitTermination(5, TimeUnit.SECONDS));

        // The deletion went through the package manager, not just a callback.
        assertTrue(shadowOf(app.getPackageManager()).getDeletedPackages().contains("com.example.regional"));
        assertTrue(new OTAController(app).isAppBlocked("com.example.regional"));
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
