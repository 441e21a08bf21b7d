/*
 * Exercises the language overlay install flow under Robolectric, from client request to stored
 * outcome. A client request becomes a started-service intent. The test then runs that intent
 * through RROService, whose job runs on the service's executor and writes per-package installation
 * states to secure settings, and the test reads them back through
 * SecureSettingsPersistentStatusReader. The other tests cover four further paths: the service
 * stopping itself only for its latest start id, metrics recorded after the service is destroyed,
 * the app-update broadcast that asks for its own overlay to be made consistent, and
 * RROPackageProcessor's choice of packages to update. The last tests check the progress screen's
 * SHOW_ERROR, SHOW_LOADING and DISMISS commands. The application and tracker come from setUp.
 */
package com.amazon.storage.rro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.storage.rro.client.internal.RROServiceClient;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.amazon.storage.rro.commons.models.RROSupportedPackages;
import com.amazon.storage.rro.commons.status.SecureSettingsPersistentStatusReader;
import com.amazon.storage.rro.commons.utils.SecureSettingsHelper;
import com.amazon.storage.rro.screen.RROInstallationProgressScreenActivity;
import com.amazon.storage.rro.screen.RROInstallationProgressScreenOnSettingsCore;
import com.amazon.storage.rro.service.RROService;
import com.amazon.storage.rro.status.InstallationStatusTracker;
import com.amazon.storage.rro.status.SecureSettingsPersistentStatusWriter;
import com.amazon.tv.settings.v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RROInstallTest {
    // The app itself declares the overlay feature (uses-feature amazon.localisation.overlay).
    private static final String PKG = "com.amazon.tv.settings.v2";
    /**
     * Package name of the app's common localisation overlay; the tests expect its stored record
     * under exactly this key.
     */
    private static final String OVERLAY = PKG + ".overlay.localisation.common";
    private Application app;
    /**
     * Writes installation starts and ends to secure settings; the processor test uses it to seed
     * the records that getPackagesToUpdate reads.
     */
    private InstallationStatusTracker tracker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's start queues services of its own (the overlay check)
        Shadows.shadowOf(app).clearStartedServices();
        // Built on the same application as the reader in stored(), so what it writes is what the
        // assertions read.
        tracker = new InstallationStatusTracker(new SecureSettingsPersistentStatusWriter(app, new SecureSettingsHelper(app)));
    }

    /**
     * Returns the persisted record for a package; Optional.get throws NoSuchElementException when
     * nothing was stored, so a missing record fails the test at this call.
     */
    private InstallationInfo stored(String pkg) {
        return new SecureSettingsPersistentStatusReader(app, new SecureSettingsHelper(app))
                .getInstallationInfoForRROPackage(pkg).get();
    }

    @Test
    public void languageRequestInstallsOverlaysAndRecordsTheOutcome() throws Exception {
        // The client only starts a service with an intent; nothing installs until the test runs
        // RROService with that intent below.
        new RROServiceClient(app).installRROsForLanguage(Locale.FRANCE, InstallReason.LANGUAGE_SELECT);
        // Robolectric queues started-service intents instead of running them, so the request is
        // taken from that queue.
        Intent request = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.storage.rro.action.INSTALL_RROS", request.getAction());
        // The locale travels as a language tag: Locale.FRANCE gives "fr-FR".
        assertEquals("fr-FR", request.getStringExtra("locale_language"));

        // The service unpacks the app's overlay archive and finds the language's overlay; only a device has the
        // package manager command that installs it, so the install fails here.
        Robolectric.buildService(RROService.class, request).create().startCommand(0, 1);
        // The job runs off the test thread, so this polls up to 200 times at 100 ms, about 20
        // seconds, until the rro_global_all record reads FAILED; on timeout the loop just ends and
        // the assertions below report what was stored.
        for (int i = 0; i < 200 && !new SecureSettingsPersistentStatusReader(app, new SecureSettingsHelper(app))
                .getInstallationInfoForRROPackage("rro_global_all").filter(info -> info.getInstallationState()
                        == InstallationInfo.InstallationState.FAILED).isPresent(); i++) {
            Thread.sleep(100);
        }

        List<Object> steps = new ArrayList<>();
        // Collects the MetricName field of each recorded metrics event in order, so the first
        // assertion's message shows the whole list.
        AmazonMinerva.RECORDED.forEach(event -> steps.add(event.mFields.get("MetricName")));
        assertTrue(steps.toString(), steps.contains("decompressTarFileSuccess"));
        // The language's overlay was found in the unpacked archive, so the not-found metric must
        // be absent.
        assertFalse(steps.contains("overlayApkNotFound"));
        InstallationInfo overlay = stored(OVERLAY);
        assertEquals(InstallationInfo.InstallationState.FAILED, overlay.getInstallationState());
        // A failed record still keeps the locale the install was meant for.
        assertEquals(Locale.FRANCE, overlay.getTargetLocale());
        assertEquals(InstallationInfo.InstallationState.FAILED, stored("rro_global_all").getInstallationState());
    }

    @Test
    public void theLastJobStopsTheServiceOnlyForTheLatestStart() throws Exception {
        // An unrecognised action still goes through onStartCommand and its job; the test only
        // looks at which start id the service stops for.
        Intent request = new Intent("unknown").putExtra("locale_language", "fr-FR").putExtra("install_reason", "LANGUAGE_SELECT");
        // Start id 7 is passed in, and the assertion checks that the same id reaches
        // stopSelfResult.
        RROService service = Robolectric.buildService(RROService.class, request).create().startCommand(0, 7).get();
        // Shutting down and waiting up to five seconds lets the queued job finish before the stop
        // id is read.
        service.mExecutor.shutdown();
        service.mExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        // the stop names start 7, so a start the system made since (8) would keep the service for its job
        assertEquals(7, Shadows.shadowOf(service).getStopSelfResultId());
    }

    @Test
    public void metricsRecordedAfterTheServiceStoppedAreKept() {
        // Create then destroy leaves the service stopped before the recorder is called.
        Robolectric.buildService(RROService.class).create().destroy();
        com.amazon.tv.settingslib.RROMetricsRecorder.recordMetricEvent("afterStop");
        // The event recorded after destroy must still reach the recorded list.
        assertTrue(AmazonMinerva.RECORDED.stream().anyMatch(event -> "afterStop".equals(event.mFields.get("MetricName"))));
    }

    @Test
    public void ownUpdateAsksToFixItsOwnOverlay() {
        // the receiver also queues the search index workers
        try {
            // getInstance throws IllegalStateException while WorkManager is not initialised; the
            // catch initialises it with a default configuration so the receiver can queue its
            // workers.
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // MY_PACKAGE_REPLACED carries no data: it concerns the app that receives it.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Runs the pending broadcast on the main looper so the receiver has started its services
        // before they are read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent fix;
        // Skips the receiver's other started services until the FIX_INCONSISTENT_RROS request; if
        // none matches, fix is null and the next line throws.
        do {
            fix = Shadows.shadowOf(app).getNextStartedService();
        } while (fix != null && !"com.amazon.storage.rro.action.FIX_INCONSISTENT_RROS".equals(fix.getAction()));
        assertEquals(InstallReason.APP_UPDATE.toString(), fix.getStringExtra("install_reason"));
        // Only the app's own package is listed as priority.
        assertEquals(List.of(PKG), fix.getStringArrayListExtra("priority_package_names"));
    }

    @Test
    public void missingOverlayIsFixedButARecentInstallIsLeftAlone() {
        // The processor compares the stored install records with the supported package
        // declarations for the target locale.
        RROPackageProcessor processor = new RROPackageProcessor(app, new RROInstallationStateObserver(app), tracker);
        List<RROSupportedPackages.PackageDeclaration> supported = RROSupportedPackages.getSupportedPackages(app);
        // With no stored record, exactly one package is reported as needing the French install.
        assertEquals(1, processor.getPackagesToUpdate(supported, Locale.FRANCE).size());

        // a language that just failed to install is rolled back
        tracker.startTrackingInstallation(OVERLAY, Locale.GERMANY, InstallReason.LANGUAGE_SELECT);
        // Ending with false records the German install as failed, and the overlay still counts as
        // needing French.
        tracker.endInstallationTracking(OVERLAY, false);
        assertEquals(1, processor.getPackagesToUpdate(supported, Locale.FRANCE).size());

        // A successful French install for the same overlay leaves nothing to update.
        tracker.startTrackingInstallation(OVERLAY, Locale.FRANCE, InstallReason.LOCALE_CHANGE);
        tracker.endInstallationTracking(OVERLAY, true);
        assertTrue(processor.getPackagesToUpdate(supported, Locale.FRANCE).isEmpty());
    }

    @Test
    public void progressScreenShowsErrorTextOrTheRawKeyForAnUnknownLanguage() {
        // SHOW_ERROR with "en" shows the error title and a visible dismiss button.
        Intent error = RROInstallationProgressScreenOnSettingsCore.createActivityIntent("SHOW_ERROR", "en");
        RROInstallationProgressScreenActivity activity =
                Robolectric.buildActivity(RROInstallationProgressScreenActivity.class, error).setup().get();
        assertEquals("Language could not be applied", ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dismiss_button).getVisibility());

        // For "xx" the title shows the key it looked up, rro_title_xx, and the button panel is
        // hidden while loading.
        Intent loading = RROInstallationProgressScreenOnSettingsCore.createActivityIntent("SHOW_LOADING", "xx");
        activity = Robolectric.buildActivity(RROInstallationProgressScreenActivity.class, loading).setup().get();
        assertEquals("rro_title_xx", ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonPanel).getVisibility());
    }

    @Test
    public void aLoadingCommandRightAfterADismissKeepsTheProgressScreenOpen() {
        Intent loading = RROInstallationProgressScreenOnSettingsCore.createActivityIntent("SHOW_LOADING", "en");
        org.robolectric.android.controller.ActivityController<RROInstallationProgressScreenActivity> screen =
                Robolectric.buildActivity(RROInstallationProgressScreenActivity.class, loading).setup();
        screen.newIntent(RROInstallationProgressScreenOnSettingsCore.createActivityIntent("DISMISS", ""));
        screen.newIntent(RROInstallationProgressScreenOnSettingsCore.createActivityIntent("SHOW_LOADING", "en"));
        // Advancing the main looper two seconds runs any delayed work the DISMISS queued; the
        // later SHOW_LOADING must keep the activity from finishing.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(screen.get().isFinishing());
    }
}
