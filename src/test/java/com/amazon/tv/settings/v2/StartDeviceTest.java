/*
 * Tests that drive a scripted television device through Start and check what the Settings app
 * shows or does in response. Most tests put a command script in the process-wide start.args
 * property, call Start.run, and then read the result: the texts of the top resumed screen, a
 * Settings.Global value, log lines, the static JobQueue.WORK map, or the mServices map. Tests that
 * need a second step call exec on the same Start, so it acts on the device the first run built.
 * Other tests skip the script and call service, followStarts or serviceWork directly. The @Config
 * shadows stand in for the platform services those scripts depend on.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.storage.dynamicoffload.service.ClearCacheService;
import com.amazon.tv.settings.v2.system.FallbackHome;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayRootLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The device the start command plays: apps' categories, permissions and sizes, bundle extras, time between keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = {Start.JobQueue.class, Start.DataUsage.class,
        Start.UidStats.class, UsbDrive.class, UsbDrive.Moves.class, Start.TvResources.class, Start.DevicePackageManager.class,
        Start.DeviceWifi.class, Start.AppSizes.class, Start.Binds.class, Start.Stops.class,
        Start.IntentStops.class}) // the device Start plays, on a TV's screen
public class StartDeviceTest {
    // The property is global to the JVM, so it is cleared after each test; otherwise a later
    // test's Start would replay this test's script.
    @After
    public void clearArgs() {
        System.clearProperty("start.args");
    }

    // Runs a script and returns every text in the view tree of the most recently resumed activity,
    // which is the last one in the registry's list. If no activity is resumed, get fails with an
    // index error.
    private static List<String> run(String args) throws Exception {
        System.setProperty("start.args", args);
        new Start().run();
        // The registry's collection is copied into a list so that its last element can be taken by
        // index.
        List<Activity> resumed = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        List<String> texts = new ArrayList<>();
        Start.texts(resumed.get(resumed.size() - 1).getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void fallbackHomeHandsOverToAHomeAppOnceTheUserIsUnlocked() throws Exception {
        // The script starts FallbackHome while the user is locked, unlocks the user, and then
        // installs an app whose MAIN/HOME filter makes it a home app.
        System.setProperty("start.args", "user locked start -n com.amazon.tv.settings.v2/.system.FallbackHome user unlocked wait 300"
                + " install com.example.home Home --action android.intent.action.MAIN --category android.intent.category.HOME wait 300");
        new Start().run();
        // A handover shows up as FallbackHome having reached DESTROYED; the home app itself is not
        // checked.
        assertTrue(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.DESTROYED).stream()
                .anyMatch(a -> a instanceof FallbackHome));
    }

    @Test
    public void applicationsScreenListsAnAppsSettingsScreen() throws Exception {
        // The permission grant, together with the VIEW/SETTINGS filter, is what lets the
        // Applications screen list Photos.
        List<String> texts = run("register a@b.c pw install com.example.photos Photos --grant amazon.permission.APPLICATION_SETTINGS"
                + " --action android.intent.action.VIEW --category amazon.intent.category.SETTINGS"
                + " start -a com.amazon.device.settings.action.APPLICATIONS");
        assertTrue(texts.toString(), texts.contains("Photos"));
    }

    @Test
    public void storeAppsDataSizeDropsWhenItsDataIsCleared() throws Exception {
        // Version, Size, App, Data, Cache, Open by default, Launch, Force stop, Uninstall, then Clear data and its OK.
        List<String> texts = run("feature com.amazon.capability.multi_modal_ftv register a@b.c pw"
                + " store com.example.stored --size 4096000,3072000,1024000"
                + " start -a com.amazon.device.settings.action.APPLICATION_SETTINGS --es application_package_name com.example.stored"
                + " key DPAD_DOWN".repeat(9) + " key DPAD_CENTER key DPAD_CENTER");
        // Each value is the text right after its label. The first size, 4096000 bytes, is shown in
        // decimal units as 4096000 / 1000000 = 4.096, rounded to "4.10 MB". Nine DPAD_DOWN presses
        // move from Version (index 0) to Clear data (index 9), and the two DPAD_CENTER presses
        // open it and confirm with OK.
        assertEquals(texts.toString(), "4.10 MB", texts.get(texts.indexOf("App") + 1));
        assertEquals(texts.toString(), "0 B", texts.get(texts.indexOf("Data") + 1));
    }

    @Test
    public void detailsPaneFollowsTheKeyToTheSettingsAppsSize() throws Exception {
        // Filter, Sort, then the apps: this app alone.
        List<String> texts = run("register a@b.c pw start -a com.amazon.device.settings.action.APPLICATIONS key DPAD_CENTER"
                + " key DPAD_DOWN key DPAD_DOWN");
        // The label and its value sit in one text view, split by a newline. Only the unit and the
        // digit form are checked, not the size itself.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Size\n[0-9.]+ kB")));
    }

    @Test
    public void confirmWithAlwaysSdrKeepsTheResolutionWhenPrimeVideoIsNotInstalled() throws Exception {
        // Video resolution, 720p 50Hz, then Confirm: the app clears Prime Video's data, which the device says it can't.
        run("feature com.amazon.capability.always_sdr_support start -a com.amazon.device.settings.action.VIDEO_SETTINGS"
                + " key DPAD_CENTER key DPAD_DOWN key DPAD_CENTER key DPAD_LEFT key DPAD_CENTER wait 25000");
        // Resolution id 1 must still be set after the wait, which is long enough for the Confirm
        // flow to finish.
        assertEquals(1, Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                AmazonHdmiServiceManager.KEY_RESOLUTION_ID));
    }

    /** Waits for the cache clearing job's log line. */
    private static void awaitClearCacheLog(String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms each, so about 5 seconds at most. Each pass idles the
        // main looper so callbacks posted by the job can run. A timeout does not fail here; the
        // assertion that follows catches it instead.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag(ClearCacheService.TAG).stream().noneMatch(l -> l.msg.startsWith(text));
                i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cacheClearingJobClearsCachesOnlyBelowItsFreeSpaceThreshold() throws Exception {
        // The remote configuration sets a 500 MB free-space threshold. The first run reports 1000
        // MB free, above the threshold, so the cache must survive. The exec step later drops free
        // space to 100 MB, below it.
        File config = File.createTempFile("clearcache", ".json");
        Files.write(config.toPath(), ("{\"ClearCacheConfiguration\":{\"unusedDaysBaseline\":30,\"denyList\":[],"
                + "\"isFeatureSupported\":true,\"freeSpaceThresholdInMB\":500}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("start.args", "free 1000 put global remote_configuration_url " + config.toURI() + " install com.example.old"
                + " Old --size 1000,1000,5000 broadcast -a android.intent.action.BOOT_COMPLETED job 4001");
        Start start = new Start();
        start.run();
        // The cache file sits under the app's dataDir, so it is looked up after the install has
        // given the app one.
        File cache = new File(RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo("com.example.old", 0).dataDir, "cache/cache");
        awaitClearCacheLog("Free space");
        assertTrue(cache.exists());
        // Runs on the same Start, so the installed app and its cache file are still in place when
        // job 4001 runs again.
        start.exec(Arrays.asList("free", "100", "job", "4001"));
        awaitClearCacheLog("Cache cleared");
        assertFalse(cache.exists());
        // every app it measured, the hard-drive services' app too, has its storage stats
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("NameNotFoundException while trying to query package Storage")));
    }

    @Test
    public void installingAnInstalledAppUpdatesItKeepingItsUid() throws Exception {
        System.setProperty("start.args", "install com.example.x X");
        Start start = new Start();
        start.run();
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The uid is read before the reinstall so it can be compared after it.
        int uid = pm.getApplicationInfo("com.example.x", 0).uid;
        start.exec(Arrays.asList("install", "com.example.x", "X", "--meta", "a=true"));
        assertEquals(uid, pm.getApplicationInfo("com.example.x", 0).uid);
        // The metadata from --meta a=true must be present, which shows that the second install
        // replaced the first rather than being ignored.
        assertTrue(pm.getApplicationInfo("com.example.x", android.content.pm.PackageManager.GET_META_DATA).metaData.getBoolean("a"));
    }

    @Test
    public void accountPromotionEnqueuesTheZipCodeMigration() throws Exception {
        // WORK is static and survives between tests, so it is emptied first; otherwise a 1004
        // entry left by another test could pass this one.
        Start.JobQueue.WORK.clear();
        System.setProperty("start.args", "broadcast -a com.amazon.dcp.sso.action.account.added"
                + " --eb com.amazon.dcp.sso.extra.client_event_context com.amazon.dcp.sso.extra.client_event_context.namespace=FireTV,"
                + "com.amazon.dcp.sso.extra.client_event_context.properties/Subject=AccountPromotion");
        new Start().run();
        // WORK maps a job id to the intents enqueued for it. The promotion's
        // Subject=AccountPromotion property is what leads to a MIGRATE_ZIP entry under 1004.
        assertEquals("com.amazon.tv.settings.action.MIGRATE_ZIP", Start.JobQueue.WORK.get(1004).get(0).getAction());
    }

    @Test
    public void aSignInWhoseEventContextHasNoPropertiesIsHandledLikeAnyOtherSignIn() throws Exception {
        Start.JobQueue.WORK.clear();
        System.setProperty("start.args", "broadcast -a com.amazon.dcp.sso.action.account.added"
                + " --eb com.amazon.dcp.sso.extra.client_event_context com.amazon.dcp.sso.extra.client_event_context.namespace=FireTV");
        new Start().run();
        // Without the properties key, no migration job is enqueued.
        assertFalse(Start.JobQueue.WORK.containsKey(1004));
        // Only the receiver's own failure counts: other services log theirs on their own threads, at times.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.throwable instanceof NullPointerException
                && java.util.Arrays.toString(l.throwable.getStackTrace()).contains("AccountChangeReceiver")));
    }

    @Test
    public void aPadPairedFromTheGamepadSearchComesOnlineAndIsListedBesideThePairedOne() throws Exception {
        List<String> texts = run("bt paired 00:11:22:33:44:51 Pad_A 0x0508 start -a com.amazon.device.settings.action.DISCOVER_GAMEPAD"
                + " wait 1000 bt found 00:11:22:33:44:52 Pad_B 0x0508 wait 1000 key DPAD_CENTER bt bond 00:11:22:33:44:52 wait 1000");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Pad_A", "Pad_B")));
        // Exactly one success log shows that the search bonded Pad_B once, and that the already
        // paired Pad_A was not paired again.
        assertEquals(1, ShadowLog.getLogsForTag("SV2-ControllersBTAct").stream()
                .filter(log -> log.msg.equals("Pairing succeeded !!!")).count());
    }

    // A service class used by the service lifecycle tests below.
    private static final String PROVIDER = "com.amazon.tv.settings.v2.search.providers.SettingsCardsSearchHintProvider";

    @Test
    public void aBoundServiceIsNotStarted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start start = new Start();
        // The binding uses BIND_AUTO_CREATE only, with no start request, so followStarts must not
        // add the service to mServices.
        app.bindService(new Intent().setClassName(app, PROVIDER), new android.content.ServiceConnection() {
            @Override public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) { }
            @Override public void onServiceDisconnected(android.content.ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        start.followStarts();
        assertFalse(start.mServices.containsKey(PROVIDER));
    }

    @Test
    public void aStopWithAnOlderStartsIdKeepsTheService() throws Exception {
        Start start = new Start();
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PROVIDER);
        // Two starts give the service two start ids, and sLatestStart keeps the newer one for the
        // class.
        start.service("start", intent);
        start.service("start", intent);
        Service running = start.mServices.get(PROVIDER).get();
        // An id one below the latest is stale, so the same running instance must stay in
        // mServices.
        running.stopSelf(Start.sLatestStart.get(PROVIDER) - 1);
        assertSame(running, start.mServices.get(PROVIDER).get());
        // Stopping with the latest id removes the service from mServices.
        running.stopSelf(Start.sLatestStart.get(PROVIDER));
        assertFalse(start.mServices.containsKey(PROVIDER));
    }

    @Test
    public void aStartTheAppAskedForBeforeTheStopKeepsTheService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start start = new Start();
        Intent intent = new Intent().setClassName(app, PROVIDER);
        app.startService(intent);
        start.followStarts();
        Service running = start.mServices.get(PROVIDER).get();
        // The start id of the first start, taken before the later start requests arrive.
        int first = Start.sLatestStart.get(PROVIDER);
        app.startService(new Intent().setClassName(app, PROVIDER.replace("Cards", "Network"))); // brought up first
        // This start comes after first but before the stop below.
        app.startService(intent); // the next start has its id now, before the service hears of it
        // This uses the older id while a newer start is still pending, so the stop must not take
        // effect.
        running.stopSelf(first);
        start.followStarts();
        // The service survives the stop because of the start that was requested before it.
        assertSame(running, start.mServices.get(PROVIDER).get());
    }

    @Test
    public void theAudioOverlayClosesWhenAScreenOpensOverIt() throws Exception {
        run("bt paired 00:11:22:33:44:05 Phones_H 0x0418 bt paired 00:11:22:33:44:08 Speaker_S 0x0414 key BUTTON_3 wait 1000"
                + " broadcast com.amazon.tv.settings.DISCOVERY_DEEP_LINK wait 500");
        // The test passes only if the window on top is no longer the overlay's root layout.
        assertFalse(Start.topWindow() instanceof OverlayRootLayout);
    }

    @Test
    public void aWaitGivesItsRealTimeToAStartedService() throws Exception {
        // Erase and Format's formatter, not a foreground service, formats on its executor 500 ms after its start, then reports.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The device is set up on the application before Start is created.
        Start.device(app);
        Start start = new Start();
        UsbDrive.usb(Arrays.asList("mount")); // the drive it formats, through the settings core
        com.amazon.tv.settings.v2.tv.applications.ScreenHost.bindCore();
        start.service("start", new Intent().setClassName(app, com.amazon.tv.settings.v2.tv.usb.ExternalStorageFormatter.class.getName()));
        // Gives service work 1100 ms of real time, more than the formatter's 500 ms delay, so it
        // can finish and report.
        start.serviceWork(1100);
        List<String> shown = new ArrayList<>();
        // Drains the queue of started activities, collecting each action until the queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            shown.add(next.getAction());
        }
        assertTrue(shown.toString(), shown.contains("com.amazon.tv.settings.usb.action.FORMAT_COMPLETE_EXTERNAL"));
    }
}
