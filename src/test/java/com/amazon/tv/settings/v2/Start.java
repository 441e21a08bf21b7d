package com.amazon.tv.settings.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command: boots SettingsApplication under Robolectric from the project's manifest and
 * plays the host (device and launcher). Commands come from -Dstart.args (or main's arguments); the README's Start
 * section tells each one's arguments:
 * <pre>
 *   start -a ACTION | -n pkg/.Class [--es|--ei|--ez K V] [-d URI] [--pb|--eb K K=V,..]  start an activity
 *   key DPAD_UP|DPAD_DOWN|DPAD_LEFT|DPAD_RIGHT|DPAD_CENTER|BACK|SETTINGS|MENU|BUTTON_3  press a remote key
 *   broadcast -a ACTION | -n pkg/.Receiver [extras]                      send a broadcast
 *   service start|bind -n pkg/.Class [extras]                            start or bind a service
 *   query URI | update URI K=V...                                        use a content provider
 *   job ID | worker CLASS | wait MS                                      run a job or a worker; let the clock move on
 *   png FILE                                                             save the screen
 *   type TEXT | ime null|done|previous                                   the keyboard
 *   device: feature, prop, sdk, put, model, free (facts from boot when leading), get, online, register, install, store,
 *           usage, user, usb, bt, controller, wifi, ethernet, soundbar
 * </pre>
 * Without commands it lists the category actions of the manifest and opens the first. Run it with
 * {@code mvn -q test -Dtest=Start -Dstart.args="key SETTINGS key DPAD_RIGHT"}; without -Dstart.args
 * (a plain test run) it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi", application = Start.Host.class, shadows = {Start.JobQueue.class,
        Start.DataUsage.class, Start.UidStats.class, UsbDrive.class, UsbDrive.Moves.class, Start.TvResources.class,
        Start.DevicePackageManager.class, Start.DeviceWifi.class, BluetoothStack.class, Start.AppSizes.class, Start.Binds.class,
        Start.Stops.class, Start.IntentStops.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the screen (png); the legacy mode draws nothing
public class Start {
    private Activity mActivity;

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs only when -Dstart.args is given (empty: list the categories and open the first). */
    @Test
    public void run() throws Exception {
        Assume.assumeTrue("no -Dstart.args", System.getProperty("start.args") != null);
        Application app = RuntimeEnvironment.getApplication();
        if (!(app instanceof Host)) {
            device(app);
        }
        manifestFilters(app);
        // The settings core service lives in another app on a device: hand the app its stand-in.
        Intent core = Utils.createCoreServiceIntent();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(core, core.getComponent(),
                new SettingsCoreBinder(app));
        // So is the whole-home-audio daemon (home theatre tuple, gaming mode, AVLS).
        shadowOf(app).setComponentNameAndServiceForBindService(
                android.content.ComponentName.unflattenFromString("com.amazon.whad/.WhadService"),
                new com.amazon.whad.WhadServiceBinder(app));
        // Other apps' providers the device has: the upgrade app's settings backup ...
        Robolectric.buildContentProvider(com.amazon.tv.easyupgrade.EasyUpgradeProvider.class).create("com.amazon.tv.easyupgrade");
        // ... and the device's storage offload and app protection services (what they hold: update URI K=V).
        Robolectric.buildContentProvider(com.amazon.storage.offload.ManualOffloadInfoProvider.class).create("com.amazon.provider.storage.offload");
        Robolectric.buildContentProvider(com.amazon.adep.HarmfulAppInfoProvider.class).create("com.amazon.adep.provider");
        // A device plays media (the soundbar screen's sample): Robolectric's player plays any source for a second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device's Wi-Fi service answers an empty list before any network is in range (Robolectric's, null).
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // The device binds the app's own search hint providers when the indexer asks (Robolectric hands a null binder).
        for (android.content.pm.ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES).services) {
            if (si.name.contains(".search.providers.")) {
                Intent bind = new Intent().setComponent(new ComponentName(si.packageName, si.name));
                try {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                            Robolectric.buildService((Class<? extends Service>) Class.forName(si.name), bind).create().get().onBind(bind));
                } catch (RuntimeException e) { // on a device this provider's process would fail when the indexer binds it
                    System.out.println("search provider " + si.name + " can't start: " + e);
                }
            }
        }
        // A TV is driven by a remote, never in touch mode.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        idle();
        List<String> args = args();
        if (args.isEmpty()) {
            List<String> actions = categoryActions();
            System.out.println("category actions: " + actions);
            if (actions.isEmpty()) {
                return;
            }
            args = new ArrayList<>(Arrays.asList("start", "-a", actions.get(0)));
        }
        exec(args.subList(sBooted, args.size()));
        sBooted = 0;
    }

    static List<String> args() {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").trim().split("\\s+")));
        args.removeIf(String::isEmpty);
        return args;
    }

    /** What a device has before the app starts: its system services, country of purchase and WorkManager. */
    static void device(Application app) {
        // The device's system services (HDMI, power, model info, ...): their stand-ins, as the system server would
        com.amazon.android.service.DeviceSystemServices.install(app);
        // A device leaves the factory with its country of purchase set.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "CountryOfPurchase", "US");
        // On a device the manifest's androidx.startup provider sets up WorkManager as the process starts;
        // Robolectric installs no providers, so the host does it.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // The app starts in a new process: no work enqueuer of an earlier run holds that run's job scheduler.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // nor a size computer over an earlier run's storage stats service
        com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputerFactory.instance = null;
        // Its settings provider, which other apps reach through the ContentResolver; its key store.
        Robolectric.buildContentProvider(SettingsProvider.class).create("settings");
        AndroidKeyStoreProvider.install();
        DataUsage.BYTES.clear();
        // Its data partition (Robolectric's StatFs reads 0 B), as large and as free as the host disk the app's data lies on.
        free(new java.io.File(app.getApplicationInfo().dataDir).getUsableSpace());
        UsbDrive.sPublic = null;
        UsbDrive.sPrivate = null;
        // The device's external hard drive app, whose services the app finds by their meta-data.
        UsbDrive.installHddServices(app);
        org.robolectric.shadows.ShadowServiceManager.addBinderService(android.content.Context.NETWORK_STATS_SERVICE,
                android.net.INetworkStatsService.class, (android.net.INetworkStatsService) java.lang.reflect.Proxy.newProxyInstance(
                        Start.class.getClassLoader(), new Class<?>[] {android.net.INetworkStatsService.class}, (o, m, a) -> null));
    }

    /** The data partition (StatFs on Environment.getDataDirectory()): as large as the host disk the app's data is on, BYTES free.
     *  ShadowStatFs counts 4 KiB blocks in an int: a size stops at 8 TiB. */
    static void free(long bytes) {
        long total = new java.io.File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).getTotalSpace();
        int blocks = (int) Math.min(Integer.MAX_VALUE, bytes / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(),
                (int) Math.min(Integer.MAX_VALUE, total / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE), blocks, blocks);
    }

    /** Commands that are the device's facts from boot: leading ones hold before SettingsApplication starts. */
    static final List<String> FACTS = Arrays.asList("feature", "prop", "sdk", "put", "model", "free");
    /** How many leading words of the run the boot took. */
    static int sBooted;
    private boolean mBoot;

    /** The app as the device starts it: the device and the run's leading facts are there before its onCreate. */
    public static class Host extends SettingsApplication {
        @Override
        public void onCreate() {
            device(this);
            if (System.getProperty("start.args") != null) {
                Start boot = new Start();
                boot.mBoot = true;
                sBooted = args().size();
                try {
                    boot.exec(args());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            super.onCreate();
        }
    }

    void exec(List<String> a) throws Exception {
        for (int i = 0; i < a.size(); ) {
            String cmd = a.get(i++);
            if (mBoot && !FACTS.contains(cmd)) {
                sBooted = i - 1; // the rest runs once the app has started
                return;
            }
            // service's first word (start|bind) is its mode and get's two (prop NAME) its arguments, not the next command
            int end = Math.min(a.size(), cmd.equals("service") ? i + 1 : cmd.equals("get") ? i + 2 : i);
            while (end < a.size() && !isCommand(a.get(end))) {
                // an option's value (-a ACTION) and an extra's key and value (--ei type 2) are arguments too
                end = Math.min(a.size(), end + (a.get(end).matches("--e.|--pb") ? 3 : a.get(end).matches("-[a-z]") ? 2 : 1));
            }
            List<String> p = a.subList(i, end);
            i = end;
            System.out.println("> " + cmd + " " + String.join(" ", p));
            switch (cmd) {
                case "start": launch(intent(p, 0)); break;
                case "key": key(p.get(0)); keyed(); break;
                case "broadcast": broadcast(intent(p, 0)); break;
                case "service": service(p.get(0), intent(p, 1)); break;
                case "query": query(Uri.parse(p.get(0))); break;
                case "update": update(Uri.parse(p.get(0)), p.subList(1, p.size())); break;
                case "job": job(Integer.parseInt(p.get(0)), p); break;
                case "worker": worker(p.get(0)); break;
                case "png": png(p.get(0)); break;
                case "bt": bt(p); break;
                case "online": online(); break;
                case "put": put(p.get(0), p.get(1), p.get(2)); break;
                case "get": get(p.get(0), p.get(1)); break;
                case "wifi": wifi(p); break;
                case "ethernet": ethernet(p); break;
                case "soundbar": soundbar(p); break;
                case "controller": controller(p); break;
                case "prop": android.os.SystemProperties.set(p.get(0), p.get(1)); break;
                case "type": type(String.join(" ", p)); break;
                case "ime": ime(p.get(0)); break;
                case "register": register(p.get(0), p.get(1), p.subList(2, p.size())); break;
                case "store": store(p.get(0), p.subList(1, p.size())); break;
                case "install": install(p.get(0), p.size() > 1 ? p.get(1) : p.get(0), p.size() > 2 ? p.subList(2, p.size()) : Collections.<String>emptyList()); break;
                case "sdk": org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", Integer.parseInt(p.get(0))); break;
                case "feature": shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(p.get(0), true); break;
                case "usb": UsbDrive.usb(p); break;
                case "usage": usage(p.get(0), Long.parseLong(p.get(1))); break;
                case "model": org.robolectric.shadows.ShadowBuild.setModel(p.get(0)); break;
                case "free": if (!p.isEmpty() && p.get(0).matches("\\d{1,12}")) free(Long.parseLong(p.get(0)) << 20);
                    else System.out.println("free takes a number of MB, e.g. free 100"); break;
                case "user": user(p.get(0)); break;
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(p.get(0)))); serviceWork(Long.parseLong(p.get(0))); break;
                default: throw new IllegalArgumentException("unknown command " + cmd);
            }
            idle();
            followStarts();
            closeFinished(false); // finished screens go and give their results back: the screen that asked may open the next
            followStarts();
            show();
        }
    }

    static boolean isCommand(String s) {
        return Arrays.asList("start", "key", "broadcast", "service", "query", "update", "job", "worker", "png", "register", "install", "put", "get", "online", "bt", "wifi", "ethernet", "soundbar", "prop", "wait", "type", "ime", "sdk", "feature", "model", "usage", "usb", "controller", "store", "user", "free")
                .contains(s);
    }

    /** Runs the main looper, giving background work (async inflation, loaders) a moment to post back. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent from "-a ACTION" or "-n pkg/.Class" or a bare action/component, with extras. */
    static Intent intent(List<String> p, int from) {
        Intent intent = new Intent();
        for (int i = from; i < p.size(); i++) {
            String s = p.get(i);
            switch (s) {
                case "-a": intent.setAction(p.get(++i)); break;
                case "-n": intent.setComponent(component(p.get(++i))); break;
                case "--es": intent.putExtra(p.get(++i), p.get(++i)); break;
                case "--ei": intent.putExtra(p.get(++i), Integer.parseInt(p.get(++i))); break;
                case "--ez": intent.putExtra(p.get(++i), Boolean.parseBoolean(p.get(++i))); break;
                case "-d": intent.setData(Uri.parse(p.get(++i))); break;
                case "--pb": intent.putExtra(p.get(++i), persistable(p.get(++i))); break;
                case "--eb": intent.putExtra(p.get(++i), bundle(p.get(++i))); break;
                default:
                    if (s.contains("/")) {
                        intent.setComponent(component(s));
                    } else {
                        intent.setAction(s);
                    }
            }
        }
        return intent;
    }

    /** A PersistableBundle from K=V,K=V (a whole number is an int, else a string). */
    static android.os.PersistableBundle persistable(String pairs) {
        android.os.PersistableBundle b = new android.os.PersistableBundle();
        for (String kv : pairs.split(",")) {
            String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            if (v.matches("-?\\d+")) {
                b.putInt(k, Integer.parseInt(v));
            } else {
                b.putString(k, v);
            }
        }
        return b;
    }

    /** A Bundle from K=V,K=V (a whole number is an int, else a string); a key B/K puts K=V in the nested Bundle B. */
    static android.os.Bundle bundle(String pairs) {
        android.os.Bundle b = new android.os.Bundle();
        for (String kv : pairs.split(",")) {
            String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            android.os.Bundle in = b;
            for (int slash; (slash = k.indexOf('/')) >= 0; k = k.substring(slash + 1)) {
                String outer = k.substring(0, slash);
                if (in.getBundle(outer) == null) {
                    in.putBundle(outer, new android.os.Bundle());
                }
                in = in.getBundle(outer);
            }
            if (v.matches("-?\\d+")) {
                in.putInt(k, Integer.parseInt(v));
            } else {
                in.putString(k, v);
            }
        }
        return b;
    }

    static ComponentName component(String s) {
        String[] parts = s.split("/");
        return new ComponentName(parts[0], parts[1].startsWith(".") ? parts[0] + parts[1] : parts[1]);
    }

    void launch(Intent intent) throws Exception {
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity for " + intent);
                return;
            }
            if (!info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("another app's screen: " + info.activityInfo.name);
                otherApp();
                return;
            }
            cls = info.activityInfo.name;
        }
        if (mActivity != null && !mActivity.isFinishing() && cls.equals(mActivity.getClass().getName()) && singleTop(intent, cls)) {
            newIntent(mActivity, intent, true);
            return;
        }
        org.robolectric.android.controller.ActivityController<? extends Activity> c =
                opened(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent)).create();
        if (!c.get().isFinishing()) { // a screen that finishes in its onCreate is never started or resumed, as on a device
            c.start().postCreate(null).resume().visible().topActivityResumed(true);
            stopCovered(c.get());
        }
        mActivity = c.get();
    }

    /** A single-top screen on top gets the intent, no new screen; a resumed one is paused for it and resumed after. */
    static void newIntent(Activity top, Intent intent, boolean resumed) {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        if (resumed) {
            in.callActivityOnPause(top);
        }
        in.callActivityOnNewIntent(top, intent);
        if (resumed) {
            in.callActivityOnResume(top);
        }
    }

    /** As on a device, a start of the screen on top goes to it when its launch mode (manifest) or FLAG_ACTIVITY_SINGLE_TOP says so. */
    static boolean singleTop(Intent intent, String cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app.getPackageManager().getActivityInfo(
                new ComponentName(app.getPackageName(), cls), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
    }

    /** The screens, bottom to top: this app's activities by their controllers, another app's screen as null. */
    private final List<org.robolectric.android.controller.ActivityController<? extends Activity>> mStack = new ArrayList<>();

    /** An activity opens: the one below it pauses, as on a device. */
    <T extends Activity> org.robolectric.android.controller.ActivityController<T> opened(org.robolectric.android.controller.ActivityController<T> c) {
        pauseTop();
        mStack.add(c);
        return c;
    }

    /** Another app's screen comes up (on the device, not here): this app's screen pauses and has no keys until BACK. */
    void otherApp() throws Exception {
        pauseTop();
        mStack.add(null);
        mActivity = null;
        stopCovered(null);
    }

    /**
     * A screen that has resumed over others hides them, so they stop, unless its manifest theme is translucent or
     * floating (as the device decides whether the ones below stay visible); another app's screen (null) hides them.
     */
    void stopCovered(Activity top) throws Exception {
        if (top != null) {
            android.content.res.Resources.Theme theme = top.getResources().newTheme();
            int style = top.getPackageManager().getActivityInfo(top.getComponentName(), 0).getThemeResource();
            if (style != 0) { // none in the manifest: the device's default theme, opaque
                theme.applyStyle(style, true);
            }
            android.content.res.TypedArray a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            boolean seeThrough = a.getBoolean(0, false) || a.getBoolean(1, false);
            a.recycle();
            if (seeThrough || top.isFinishing()) {
                return;
            }
        }
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
            if (c != null && c.get() != top && stage(c.get()) == androidx.test.runner.lifecycle.Stage.PAUSED) {
                c.stop();
            }
        }
    }

    void pauseTop() {
        if (mActivity != null && stage(mActivity) == androidx.test.runner.lifecycle.Stage.RESUMED) {
            mStack.stream().filter(c -> c != null && c.get() == mActivity).findFirst().get().pause();
        }
    }

    static androidx.test.runner.lifecycle.Stage stage(Activity a) {
        return androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
    }

    /**
     * Finished activities go (paused, stopped, destroyed, their windows removed) and so does another app's screen left
     * with BACK (back = true); the screen below comes back, as on a device.
     */
    void closeFinished(boolean back) {
        boolean topClosed = back;
        if (back) {
            mStack.remove(mStack.size() - 1);
        }
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
            Activity a = c != null ? c.get() : null;
            if (a != null && a.isFinishing()) {
                System.out.println("== " + a.getClass().getSimpleName() + " finished");
                topClosed |= a == mActivity;
                mStack.remove(c);
                if (stage(a) == androidx.test.runner.lifecycle.Stage.RESUMED) {
                    c.pause();
                }
                if (stage(a) == androidx.test.runner.lifecycle.Stage.PAUSED) {
                    c.stop();
                }
                c.destroy();
                android.view.WindowManagerGlobal.getInstance().closeAll(a.getActivityToken(), a.getClass().getName(), "Activity");
                Object[] asked = mCallers.remove(a);
                if (asked != null && !((Activity) asked[0]).isDestroyed()) { // its result goes to the screen that asked for it
                    shadowOf((Activity) asked[0]).internalCallDispatchActivityResult((String) asked[1], (int) asked[2],
                            shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
            }
        }
        if (!topClosed || mStack.isEmpty() || mStack.get(mStack.size() - 1) == null) {
            mActivity = topClosed ? null : mActivity;
            return;
        }
        mActivity = mStack.get(mStack.size() - 1).get();
        if (stage(mActivity) == androidx.test.runner.lifecycle.Stage.STOPPED) {
            mStack.get(mStack.size() - 1).restart(); // it was covered: it comes back (onRestart, onStart) and resumes
        }
        if (stage(mActivity) == androidx.test.runner.lifecycle.Stage.PAUSED || stage(mActivity) == androidx.test.runner.lifecycle.Stage.STARTED) {
            mStack.get(mStack.size() - 1).resume();
            idle();
        }
    }

    /** Screens started for a result, as the system keeps them: the screen that asked, its fragment's id and the request code. */
    private final java.util.Map<Activity, Object[]> mCallers = new java.util.IdentityHashMap<>();

    /**
     * Whom a screen being started answers: for a request code, the screen that started it for a result (the top one
     * that asked since it last resumed: the system clears that mark as it resumes a screen); with
     * FLAG_ACTIVITY_FORWARD_RESULT, the one the starting screen answers.
     */
    Object[] asked(Intent next) {
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            return mCallers.remove(mActivity);
        }
        Object started = org.robolectric.util.ReflectionHelpers.<java.util.Map<Intent.FilterComparison, ?>>getField(
                org.robolectric.shadow.api.Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()),
                "intentRequestCodeMap").get(new Intent.FilterComparison(next));
        for (int i = mStack.size() - 1; started != null && org.robolectric.util.ReflectionHelpers.<Integer>getField(started, "requestCode") >= 0
                && i >= 0; i--) {
            Activity a = mStack.get(i) != null ? mStack.get(i).get() : null;
            if (a != null && org.robolectric.util.ReflectionHelpers.<Boolean>getField(a, "mStartedActivity")) {
                org.robolectric.util.ReflectionHelpers.setField(a, "mStartedActivity", false);
                return new Object[] {a, org.robolectric.util.ReflectionHelpers.getField(started, "target"),
                        org.robolectric.util.ReflectionHelpers.getField(started, "requestCode")};
            }
        }
        return null;
    }

    /** Started activities and services of this app are brought up the way the system would. */
    void followStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launching = null; // opened by this command: intents sent meanwhile wait for its launch
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null
                || (mActivity != null && (next = shadowOf(mActivity).getNextStartedActivity()) != null); ) {
            System.out.println("started activity: " + next);
            if (mActivity != null && !mActivity.isFinishing() && next.getComponent() != null
                    && next.getComponent().getClassName().equals(mActivity.getClass().getName())
                    && singleTop(next, next.getComponent().getClassName())) {
                newIntent(mActivity, next, mActivity != launching); // one still launching gets it as it comes up
                continue;
            }
            if (next.getComponent() != null && !next.getComponent().getPackageName().equals(app.getPackageName())) {
                otherApp();
                continue; // another app's screen (the launcher's) comes up on the device, not here
            }
            if (app.getPackageManager().resolveActivity(next, 0) != null || next.getComponent() != null) {
                Object[] asked = asked(next);
                launch(next);
                launching = mActivity;
                if (asked != null && launching != null && launching != asked[0]) {
                    mCallers.put(launching, asked);
                }
            } else {
                otherApp(); // the device's own apps (the launcher's) answer it
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (Binds.BOUND.remove(next)) {
                continue; // Robolectric lists a bound service with the started ones: a device only creates and binds it
            }
            System.out.println("started service: " + next);
            if (next.getComponent() == null || next.getComponent().getPackageName().equals(app.getPackageName())) {
                service("start", next); // another app's service runs on the device, not here
            }
        }
        stopServices();
        if (shadowOf(app).peekNextStartedActivity() != null) {
            followStarts(); // a screen a service opened
        }
    }

    /** A person's next key comes a moment later: the device's short delays pass (a details pane follows the focus 200 ms after a key). */
    static void keyed() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("no key " + name);
            return;
        }
        if (code == KeyEvent.KEYCODE_SETTINGS || code == KeyEvent.KEYCODE_BUTTON_3) {
            // The platform sends the settings and audio-pairing keys to the global-key receiver, not to the window.
            Intent global = new Intent(Intent.ACTION_GLOBAL_BUTTON).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            global.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            RuntimeEnvironment.getApplication().sendBroadcast(global);
            idle();
            global.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
            RuntimeEnvironment.getApplication().sendBroadcast(global);
            return;
        }
        View top = topWindow();
        if (otherAppOnTop(top)) {
            // another app's screen has the keys; BACK leaves it for the screen below
            if (code == KeyEvent.KEYCODE_BACK) {
                closeFinished(true);
            } else {
                System.out.println("another app's screen has the key " + name);
            }
            return;
        }
        if (top != null && (mActivity == null || top != mActivity.getWindow().getDecorView())) {
            // A dialog or overlay window above the screen has the focus; a TV (not in touch mode) gives its
            // first focusable view the focus.
            if (top.findFocus() == null) {
                top.restoreDefaultFocus();
            }
            boolean used = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            moveFocus(top, code, used);
            return;
        }
        if (mActivity == null) {
            System.out.println("no activity for key " + name);
            return;
        }
        View root = mActivity.getWindow().getDecorView();
        if (root.findFocus() == null) {
            root.restoreDefaultFocus(); // a TV's first traversal focuses the screen's default view
        }
        boolean used = mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        moveFocus(root, code, used);
    }

    /** Another app's screen is on top, with no overlay window above it: it has the keys. */
    boolean otherAppOnTop(View top) {
        boolean overlay = top != null && ((android.view.WindowManager.LayoutParams) top.getLayoutParams()).type
                >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
        return !overlay && !mStack.isEmpty() && mStack.get(mStack.size() - 1) == null;
    }

    /**
     * A TV's framework sets config_defaultInTouchMode false (a phone's, which Robolectric has, true): a view not yet in
     * a window, as a dialog's button focused in onCreate, is not in touch mode and takes the focus.
     */
    @org.robolectric.annotation.Implements(android.content.res.Resources.class)
    public static class TvResources extends org.robolectric.shadows.ShadowResources {
        @org.robolectric.annotation.RealObject
        private android.content.res.Resources mReal;

        @org.robolectric.annotation.Implementation
        protected boolean getBoolean(int id) {
            return id != com.android.internal.R.bool.config_defaultInTouchMode && org.robolectric.shadow.api.Shadow.<Boolean, android.content.res.Resources>directlyOn(
                    mReal, android.content.res.Resources.class, "getBoolean", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, id));
        }
    }

    /**
     * The device's package manager completes an uninstall at once (Robolectric's holds it until
     * doPendingUninstallCallbacks) and tells the apps (PACKAGE_REMOVED); a caller may pass no observer.
     */
    @org.robolectric.annotation.Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevicePackageManager extends org.robolectric.shadows.ShadowApplicationPackageManager {
        @org.robolectric.annotation.Implementation
        @Override
        protected void deletePackage(String pkg, android.content.pm.IPackageDeleteObserver observer, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            int uid;
            try {
                uid = app.getPackageManager().getApplicationInfo(pkg, 0).uid;
            } catch (android.content.pm.PackageManager.NameNotFoundException notInstalled) {
                uid = -1;
            }
            super.deletePackage(pkg, observer != null ? observer : new android.content.pm.IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String name, int code) {
                }
            }, flags);
            doPendingUninstallCallbacks();
            if (uid != -1) {
                System.out.println("uninstalled: " + pkg);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)).putExtra(Intent.EXTRA_UID, uid));
            }
        }

        /**
         * Clearing an app's data deletes what its data directory holds and answers the observer, false for a package
         * that isn't installed, as the device's package manager does.
         */
        @org.robolectric.annotation.Implementation
        @Override
        protected void clearApplicationUserData(String pkg, android.content.pm.IPackageDataObserver observer) {
            boolean installed = true;
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(Paths.get(
                    RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).dataDir))) {
                files.skip(1).sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (android.content.pm.PackageManager.NameNotFoundException notInstalled) {
                installed = false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.clearApplicationUserData(pkg, observer);
            try {
                if (observer != null) {
                    observer.onRemoveCompleted(pkg, installed);
                }
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An arrow the window (screen or dialog) doesn't use moves the focus, as the device's view root does. */
    static void moveFocus(View root, int code, boolean used) {
        int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focus = root.findFocus();
        View next = !used && dir != 0 && focus != null ? focus.focusSearch(dir) : null;
        if (next != null) {
            next.requestFocus(dir);
        }
    }

    /** Sends a broadcast; one naming a receiver (-n) reaches that receiver alone, as on a device. */
    static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) { // Robolectric's also hands it to every receiver of its action
            if (app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                System.out.println("no receiver " + intent.getComponent().flattenToShortString());
                return;
            }
            android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class.forName(
                    intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
            // the result the system gives a receiver it starts, for goAsync
            receiver.setPendingResult(org.robolectric.util.ReflectionHelpers.callStaticMethod(
                    org.robolectric.shadows.ShadowBroadcastPendingResult.class, "create",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, null),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false)));
            receiver.onReceive(app, intent);
            return;
        }
        app.sendBroadcast(intent);
    }

    /**
     * Robolectric registers the manifest's receivers by their actions alone; a device delivers to one only where one of
     * its filters matches whole (action, and data scheme and type): each gets its manifest filters.
     */
    static void manifestFilters(Application app) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            List<android.content.IntentFilter> filters;
            try {
                filters = shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(new ComponentName(app, w.broadcastReceiver.getClass()));
            } catch (IllegalArgumentException notInManifest) {
                continue;
            }
            if (!filters.isEmpty() && !filters.contains(w.intentFilter)) {
                w.intentFilter = filters.get(0);
                for (android.content.IntentFilter more : filters.subList(1, filters.size())) {
                    app.registerReceiver(w.broadcastReceiver, more, w.flags);
                }
            }
        }
    }

    /** The class of the service an intent names or resolves to, or null. */
    static String serviceClass(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info != null ? info.serviceInfo.name : null;
    }

    void service(String how, Intent intent) throws Exception {
        String cls = serviceClass(intent);
        if (cls == null) {
            System.out.println("no service for " + intent);
            return;
        }
        Class<? extends Service> c = Class.forName(cls).asSubclass(Service.class);
        if ("bind".equals(how)) {
            Object binder = Robolectric.buildService(c, intent).create().get().onBind(intent);
            System.out.println("bound: " + binder);
        } else {
            Integer id = Binds.STARTS.remove(intent); // the app's start has its id from its call (Binds), the host's from now
            int startId = id != null ? id : started(cls);
            stopServices(); // one that stopped meanwhile is gone: this start makes a new one
            org.robolectric.android.controller.ServiceController<? extends Service> running = mServices.get(cls);
            if (running == null) {
                running = Robolectric.buildService(c, intent).create();
                mServices.put(cls, running);
            }
            running.withIntent(intent).startCommand(0, startId);
        }
    }

    /** A start has its id when it is asked for, as on a device: a stop with an older id leaves the service running. */
    static synchronized int started(String cls) {
        sLatestStart.put(cls, ++sStartId);
        return sStartId;
    }

    /**
     * stopSelf(id) and stopSelfResult(id), judged at the call as on a device: they stop the service only when id is its
     * latest start's (stopSelf(): -1, always); the system's stop message then destroys it between the main looper's turns.
     */
    synchronized boolean stop(Service service, int id) {
        String cls = service.getClass().getName();
        org.robolectric.android.controller.ServiceController<? extends Service> running = mServices.get(cls);
        if (running == null || running.get() != service) {
            return false; // it has stopped already
        }
        if (id >= 0 && id != sLatestStart.get(cls)) {
            String kept = "kept service: " + cls + " (stop id " + id + ", latest start " + sLatestStart.get(cls) + ")";
            new android.os.Handler(Looper.getMainLooper()).post(() -> System.out.println(kept)); // among the main thread's lines
            return false;
        }
        mServices.remove(cls); // a later start makes a new one
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            if (service.getApplication() != RuntimeEnvironment.getApplication()) {
                return; // a worker's late stop from an earlier test's device, gone with it
            }
            System.out.println("stopped service: " + cls);
            running.destroy();
        });
        return true;
    }

    /** The app's running services, one per class, as on a device: each start goes to it until it stops. */
    final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> mServices =
            new java.util.concurrent.ConcurrentHashMap<>(); // a service may stop itself on its own thread
    private static int sStartId;
    static final java.util.Map<String, Integer> sLatestStart = new java.util.concurrent.ConcurrentHashMap<>();
    static Start sStart; // a service's stopSelf reaches the device Start plays (Stops)
    { sStart = this; }

    /**
     * While the clock moves on (wait), a started service's work (on its worker threads) has that time too, until it stops
     * (a service that stops itself leaves mServices at the call).
     */
    void serviceWork(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !mServices.isEmpty(); ) {
            idle();
        }
    }

    /** A service that was stopped (stopService) is destroyed, as on a device (one that stops itself: stop). */
    void stopServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> stopped = new ArrayList<>();
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(serviceClass(stop));
        }
        for (String cls : new ArrayList<>(mServices.keySet())) {
            if (stopped.contains(cls)) {
                System.out.println("stopped service: " + cls);
                mServices.remove(cls).destroy();
                idle();
            }
        }
    }

    /**
     * The app's bindService calls, which Robolectric lists with its started services (followStarts skips them), and its
     * startService calls, each with its start id from the call.
     */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Binds extends org.robolectric.shadows.ShadowContextImpl {
        static final java.util.Set<Intent> BOUND = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        static final java.util.Map<Intent, Integer> STARTS = Collections.synchronizedMap(new java.util.IdentityHashMap<>());

        @org.robolectric.annotation.Implementation
        @Override
        protected ComponentName startService(Intent service) {
            ComponentName started = super.startService(service);
            String cls = serviceClass(service);
            if (cls != null) {
                STARTS.put(service, started(cls));
            }
            return started;
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected boolean bindService(Intent service, android.content.ServiceConnection conn, int flags) {
            BOUND.add(service);
            return super.bindService(service, conn, flags);
        }
    }

    /** A service's stopSelf calls go to the device Start plays (stop); before any Start, they stop it as Robolectric's do. */
    @org.robolectric.annotation.Implements(Service.class)
    public static class Stops extends org.robolectric.shadows.ShadowService {
        @org.robolectric.annotation.RealObject Service mService;

        @org.robolectric.annotation.Implementation
        @Override
        protected void stopSelf() {
            stopSelfResult(-1);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void stopSelf(int id) {
            stopSelfResult(id);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected boolean stopSelfResult(int id) {
            return sStart == null ? super.stopSelfResult(id) : sStart.stop(mService, id) && super.stopSelfResult(id);
        }
    }

    /** An IntentService's stop after each intent goes to the device too (Robolectric's IntentService shadow isn't a Stops). */
    @org.robolectric.annotation.Implements(android.app.IntentService.class)
    public static class IntentStops extends Stops {
    }

    void query(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            if (c == null) {
                System.out.println("no cursor");
                return;
            }
            System.out.println("columns: " + Arrays.toString(c.getColumnNames()));
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                System.out.println("row: " + row);
            }
        }
    }

    void update(Uri uri, List<String> pairs) {
        ContentValues values = new ContentValues();
        for (String kv : pairs) {
            values.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        System.out.println("updated: " + RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null));
    }

    void job(int id, List<String> p) throws Exception {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo info = scheduler.getPendingJob(id);
        if (info == null) {
            System.out.println("no pending job " + id + "; pending: " + scheduler.getAllPendingJobs());
            return;
        }
        Class<?> cls = Class.forName(info.getService().getClassName());
        if (!JobService.class.isAssignableFrom(cls)) {
            // A JobIntentService: it gets the work items the app enqueued, as the device's JobScheduler hands them
            // out, or the work item given after the job id (-a ACTION --es K V).
            Service work = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
            java.lang.reflect.Method handle = null;
            for (Class<?> k = cls; handle == null && k != null; k = k.getSuperclass()) {
                try {
                    handle = k.getDeclaredMethod("onHandleWork", Intent.class);
                } catch (NoSuchMethodException notHere) {
                    // look in the superclass
                }
            }
            handle.setAccessible(true);
            java.lang.reflect.Method onHandleWork = handle;
            List<Intent> queued = p.size() > 1 ? Collections.singletonList(intent(p, 1).setComponent(info.getService()))
                    : JobQueue.WORK.getOrDefault(id, Collections.emptyList());
            for (Intent item : queued) {
                System.out.println("work: " + item.toUri(0));
                onWorkerThread(() -> onHandleWork.invoke(work, item));
            }
            JobQueue.WORK.remove(id);
            scheduler.cancel(id);
            System.out.println("work handled by " + cls.getSimpleName());
            return;
        }
        JobService service = Robolectric.buildService(cls.asSubclass(JobService.class)).create().get();
        Constructor<?> ctor = Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max((x, y) -> x.getParameterCount() - y.getParameterCount()).get();
        Object[] params = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            params[i] = types[i] == int.class ? (Object) (i == 2 ? id : 0) : types[i] == boolean.class ? (Object) false
                    : types[i] == android.os.PersistableBundle.class ? info.getExtras() : null;
        }
        ctor.setAccessible(true);
        System.out.println("onStartJob: " + service.onStartJob((JobParameters) ctor.newInstance(params)));
    }

    /** The device's JobScheduler keeps the work items enqueued for a job (Robolectric's drops them). */
    @org.robolectric.annotation.Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final java.util.Map<Integer, List<Intent>> WORK = new java.util.HashMap<>();

        @org.robolectric.annotation.Implementation
        @Override
        public int enqueue(JobInfo job, android.app.job.JobWorkItem work) {
            WORK.computeIfAbsent(job.getId(), k -> new ArrayList<>()).add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    /** Runs work on a worker thread, as a device's JobIntentService runs onHandleWork; the main looper runs meanwhile. */
    static void onWorkerThread(java.util.concurrent.Callable<?> work) throws Exception {
        java.util.concurrent.ExecutorService thread = java.util.concurrent.Executors.newSingleThreadExecutor();
        java.util.concurrent.Future<?> done = thread.submit(work);
        thread.shutdown();
        for (long end = System.currentTimeMillis() + 10000; !done.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.isDone()) {
            System.out.println("work still running after 10 s");
            return;
        }
        done.get();
    }

    /** The user's storage: user locked (booted, not yet unlocked) or user unlocked (USER_UNLOCKED goes out). */
    void user(String state) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.os.UserManager.class)).setUserUnlocked(state.equals("unlocked"));
        if (state.equals("unlocked")) {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED)
                    .putExtra(Intent.EXTRA_USER_HANDLE, android.os.Process.myUserHandle().getIdentifier()));
        }
    }

    /** The active network reaches the internet (validated). */
    void online() {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Sets a device setting: put secure|global|system NAME VALUE. */
    static void put(String table, String name, String value) {
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        switch (table) {
            case "secure": android.provider.Settings.Secure.putString(r, name, value); break;
            case "global": android.provider.Settings.Global.putString(r, name, value); break;
            default: android.provider.Settings.System.putString(r, name, value);
        }
    }

    static String setting(String table, String name) {
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        return table.equals("secure") ? android.provider.Settings.Secure.getString(r, name)
                : table.equals("global") ? android.provider.Settings.Global.getString(r, name)
                : android.provider.Settings.System.getString(r, name);
    }

    /** Prints a device setting or system property: get secure|global|system|prop NAME. */
    void get(String table, String name) {
        String value = table.equals("prop") ? android.os.SystemProperties.get(name) : setting(table, name);
        System.out.println(table + " " + name + " = " + value);
    }

    /**
     * Wi-Fi around the device: wifi ap SSID CAPABILITIES LEVEL (a network in range, e.g. [WPA2-PSK-CCMP][ESS] -50),
     * wifi scan-done (the scan results broadcast), wifi off|on (the radio), wifi saved (prints the saved networks),
     * wifi state DETAILED_STATE (the connection reaches e.g. CONNECTED), wifi reject SSID (a wrong password: refused and dropped).
     */
    void wifi(List<String> p) {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        switch (p.get(0)) {
            case "ap":
                android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
                r.SSID = p.get(1);
                r.BSSID = String.format("02:00:00:00:%02x:%02x", mAccessPoints.size() / 256, mAccessPoints.size() % 256);
                r.capabilities = p.get(2);
                r.level = Integer.parseInt(p.get(3));
                r.frequency = 2437;
                mAccessPoints.add(r);
                shadowOf(wm).setScanResults(new ArrayList<>(mAccessPoints));
                break;
            case "scan-done":
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                break;
            case "state": // the radio reports the connection's state, e.g. CONNECTED or DISCONNECTED
            case "reject": // the saved network SSID is refused for a wrong password (reason 2) and drops
                if (p.get(0).equals("reject")) {
                    for (android.net.wifi.WifiConfiguration c : wm.getConfiguredNetworks()) {
                        if (c.SSID.equals("\"" + p.get(1) + "\"")) {
                            c.getNetworkSelectionStatus().setNetworkSelectionDisableReason(2);
                            wm.updateNetwork(c);
                        }
                    }
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE"));
                    idle();
                }
                android.net.NetworkInfo.DetailedState d = android.net.NetworkInfo.DetailedState.valueOf(
                        p.get(0).equals("reject") ? "DISCONNECTED" : p.get(1));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(d,
                                android.net.ConnectivityManager.TYPE_WIFI, 0, true, d == android.net.NetworkInfo.DetailedState.CONNECTED
                                        ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED)));
                break;
            case "wps": // the router's answer to the WPS attempt: ok, or fail [REASON]
                DeviceWifi.answer(p.get(1).equals("ok"), p.size() > 2 ? Integer.parseInt(p.get(2)) : android.net.wifi.WifiManager.WPS_AUTH_FAILURE);
                break;
            case "saved":
                for (android.net.wifi.WifiConfiguration c : wm.getConfiguredNetworks()) {
                    System.out.println("saved " + c.SSID + " id=" + c.networkId + " psk=" + c.preSharedKey + " hidden="
                            + c.hiddenSSID + " ip=" + c.getIpAssignment()
                            + (c.getStaticIpConfiguration() != null ? " " + c.getStaticIpConfiguration() : ""));
                }
                System.out.println("connected " + wm.getConnectionInfo().getSSID() + " (Wi-Fi " + (wm.isWifiEnabled() ? "on" : "off") + ")");
                break;
            default:
                wm.setWifiEnabled(p.get(0).equals("on"));
        }
    }

    private final List<android.net.wifi.ScanResult> mAccessPoints = new ArrayList<>();

    /**
     * The device's Wi-Fi service runs WPS (the platform of this API level refuses it at once): it starts the attempt,
     * with a new PIN (7 random digits and their check digit) for a PIN setup, and the router's answer comes from
     * "wifi wps ok|fail".
     */
    @org.robolectric.annotation.Implements(android.net.wifi.WifiManager.class)
    public static class DeviceWifi extends org.robolectric.shadows.ShadowWifiManager {
        static android.net.wifi.WifiManager.WpsCallback sAttempt;

        @org.robolectric.annotation.Implementation
        protected void startWps(android.net.wifi.WpsInfo config, android.net.wifi.WifiManager.WpsCallback callback) {
            sAttempt = callback;
            int digits = new java.util.Random().nextInt(10000000);
            int sum = 0;
            for (int d = digits, i = 0; i < 7; i++, d /= 10) {
                sum += (i % 2 == 0 ? 3 : 1) * (d % 10);
            }
            String pin = config.setup == android.net.wifi.WpsInfo.DISPLAY ? String.format("%07d%d", digits, (10 - sum % 10) % 10) : null;
            new android.os.Handler(Looper.getMainLooper()).post(() -> callback.onStarted(pin));
        }

        @org.robolectric.annotation.Implementation
        protected void cancelWps(android.net.wifi.WifiManager.WpsCallback callback) {
            sAttempt = null;
        }

        static void answer(boolean ok, int reason) {
            if (sAttempt == null) {
                System.out.println("no WPS attempt");
            } else if (ok) {
                sAttempt.onSucceeded();
            } else {
                sAttempt.onFailed(reason);
            }
            sAttempt = null;
        }
    }

    /**
     * An Ethernet cable: ethernet plug [ADDRESS/PREFIX GATEWAY] (a link; with an address it is connected),
     * ethernet unplug.
     */
    void ethernet(List<String> p) {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.Network eth = org.robolectric.shadows.ShadowNetwork.newInstance(100);
        shadowOf(cm).removeNetwork(eth);
        if (p.get(0).equals("unplug")) {
            return;
        }
        boolean up = p.size() > 2;
        shadowOf(cm).addNetwork(eth, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                up ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_ETHERNET, 0, true, up));
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(cm).setNetworkCapabilities(eth, caps);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.setInterfaceName("eth0");
        if (up) {
            link.addLinkAddress(new android.net.LinkAddress(p.get(1)));
            link.addRoute(new android.net.RouteInfo((android.net.IpPrefix) null, android.net.InetAddresses.parseNumericAddress(p.get(2)), "eth0"));
        }
        shadowOf(cm).setLinkProperties(eth, link);
    }

    /**
     * A soundbar's setting as the device-control app offers it (its provider, made on first use):
     * soundbar ID BOOLEAN|NUMBER VALUE [MIN,STEP,MAX] TITLE...; what the app writes back is printed.
     */
    void soundbar(List<String> p) {
        if (SoundbarProvider.ROWS.isEmpty()) {
            Robolectric.buildContentProvider(SoundbarProvider.class).create("com.amazon.tv.devicecontrol.settings");
        }
        boolean number = p.get(1).equals("NUMBER");
        String title = String.join(" ", p.subList(number ? 4 : 3, p.size()));
        SoundbarProvider.ROWS.add(new Object[] {p.get(0), title, title, p.get(2), p.get(1), number ? p.get(3) : ""});
    }

    /** A provider the host plays for the device or another app: it answers only what its subclass does. */
    abstract static class HostProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device-control app's soundbar settings provider: rows in memory, updates kept and printed. */
    public static final class SoundbarProvider extends HostProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(
                    new String[] {"settingId", "title", "description", "value", "type", "options"});
            ROWS.forEach(c::addRow);
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            System.out.println("soundbar " + uri.getLastPathSegment() + " = " + values.getAsString("value"));
            ROWS.stream().filter(r -> r[0].equals(uri.getLastPathSegment())).forEach(r -> r[3] = values.getAsString("value"));
            return 1;
        }
    }

    /** The device's settings provider: content://settings/system|secure|global rows (name, value) over Android's settings. */
    public static final class SettingsProvider extends HostProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String name = args != null && args.length > 0 ? args[0] : uri.getLastPathSegment();
            String[] columns = projection != null ? projection : new String[] {"name", "value"};
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            String value = setting(uri.getPathSegments().get(0), name);
            if (value != null) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].equals("name") ? name : value;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            put(uri.getPathSegments().get(0), values.getAsString("name"), values.getAsString("value"));
            return Uri.withAppendedPath(uri, values.getAsString("name"));
        }
    }

    /**
     * Per-app data usage as the device's NetworkStatsManager reports it: "usage PKG BYTES" (the app's traffic over
     * Wi-Fi, now); the device's total is the apps' sum.
     */
    @org.robolectric.annotation.Implements(android.app.usage.NetworkStatsManager.class)
    public static class DataUsage {
        static final java.util.Map<Integer, long[]> BYTES = new java.util.HashMap<>(); // uid -> {bytes, when}

        static android.app.usage.NetworkStats.Bucket bucket(long bytes) {
            android.app.usage.NetworkStats.Bucket b = new android.app.usage.NetworkStats.Bucket();
            org.robolectric.util.ReflectionHelpers.setField(b, "mRxBytes", bytes);
            return b;
        }

        static long bytes(int uid, long start, long end) {
            return BYTES.entrySet().stream().filter(e -> (uid < 0 || e.getKey() == uid) && e.getValue()[1] >= start
                    && e.getValue()[1] <= end).mapToLong(e -> e.getValue()[0]).sum();
        }

        @org.robolectric.annotation.Implementation
        protected android.app.usage.NetworkStats.Bucket querySummaryForDevice(int type, String subscriberId, long start, long end) {
            return bucket(bytes(-1, start, end));
        }

        @org.robolectric.annotation.Implementation
        protected android.app.usage.NetworkStats queryDetailsForUid(int type, String subscriberId, long start, long end, int uid) {
            UidStats stats = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadow.api.Shadow.newInstanceOf(
                    android.app.usage.NetworkStats.class));
            stats.mBuckets.add(bucket(bytes(uid, start, end)));
            return stats.mRealStats;
        }
    }

    /** What NetworkStatsManager.queryDetailsForUid hands back: its buckets, one by one. */
    @org.robolectric.annotation.Implements(android.app.usage.NetworkStats.class)
    public static class UidStats {
        @org.robolectric.annotation.RealObject
        android.app.usage.NetworkStats mRealStats;
        final List<android.app.usage.NetworkStats.Bucket> mBuckets = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected boolean hasNextBucket() {
            return !mBuckets.isEmpty();
        }

        @org.robolectric.annotation.Implementation
        protected boolean getNextBucket(android.app.usage.NetworkStats.Bucket out) {
            if (mBuckets.isEmpty()) {
                return false;
            }
            org.robolectric.util.ReflectionHelpers.setField(out, "mRxBytes", mBuckets.remove(0).getRxBytes());
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected void close() {
        }
    }

    /** Traffic an installed app made over Wi-Fi: usage PKG BYTES. */
    void usage(String pkg, long bytes) throws Exception {
        DataUsage.BYTES.put(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).uid,
                new long[] {bytes, System.currentTimeMillis()});
    }

    /**
     * A controller the device's controller manager app knows, connected: controller ADDR TYPE [NAME...] (TYPE its
     * device-type bits, e.g. 0x400 a remote of the 413 family); its device table is told to have changed.
     */
    void controller(List<String> p) {
        if (ControllerProvider.ROWS.isEmpty()) {
            Robolectric.buildContentProvider(ControllerProvider.class).create("com.amazon.device.controller.provider");
        }
        String name = String.join(" ", p.subList(2, p.size()));
        ControllerProvider.ROWS.add(new Object[] {name, Integer.decode(p.get(1)), p.get(0), "", 100, 1, "", 0, 1, 0, "", 0, null, "false", "false"});
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.device.controllermanager.DEVICES_UPDATED"));
    }

    /** The controller manager app's device table: name, type, address, version, battery, connected and the rest. */
    public static final class ControllerProvider extends HostProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"name", "type", "address",
                    "version", "battery", "connected", "serial", "update", "version_synced", "flag9", "text10", "flag11",
                    "input_descriptor", "text13", "headphones"});
            ROWS.forEach(c::addRow);
            return c;
        }
    }

    /** The keyboard: type TEXT enters text in the focused field; ime null|done|previous presses its advance, done or back button. */
    void type(String text) {
        TextView field = field();
        if (field != null) {
            field.append(text);
        }
    }

    void ime(String action) {
        if (!Arrays.asList("null", "done", "previous").contains(action)) {
            System.out.println("no IME action " + action + " (null, done or previous)");
            return;
        }
        int id = action.equals("done") ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                : action.equals("previous") ? android.view.inputmethod.EditorInfo.IME_ACTION_PREVIOUS : android.view.inputmethod.EditorInfo.IME_NULL;
        TextView field = field();
        if (field != null) {
            field.onEditorAction(id);
        }
    }

    /** The text field that has the focus in the top window; else null, saying why. */
    TextView field() {
        View top = topWindow();
        if (otherAppOnTop(top) || (top == null && mActivity == null)) {
            System.out.println("no screen of this app is on top");
            return null;
        }
        View focus = (top != null ? top : mActivity.getWindow().getDecorView()).findFocus();
        if (!(focus instanceof TextView) || !focus.onCheckIsTextEditor()) { // a button is a TextView too
            System.out.println("no text field has the focus");
            return null;
        }
        return (TextView) focus;
    }

    /** Registers the device to an account of the sign-in stand-in (created on first use). */
    void register(String login, String password, List<String> more) throws Exception {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("login", login);
        data.putString("password", password);
        android.os.Bundle attributes = new android.os.Bundle();
        attributes.putString("com.amazon.dcp.sso.property.username", login);
        attributes.putString("com.amazon.dcp.sso.property.devicename", login + "'s TV");
        for (String kv : more) { // customer attributes, e.g. PFM=ATVPDKIKX0DER COR=US
            attributes.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        data.putBundle("attributes", attributes);
        System.out.println("registered: " + new com.amazon.identity.auth.device.api.MAPAccountManager(
                RuntimeEnvironment.getApplication()).registerAccount(
                com.amazon.identity.auth.device.api.RegistrationType.WITH_LOGIN_CREDENTIALS, data, null).get());
        // the device's sign-in service tells the apps that an account was added
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
    }

    /**
     * An app the store installed without a launcher activity (e.g. a service): its apk, its data and its installer;
     * --size APK,DATA,CACHE fills them (see install).
     */
    void store(String pkg, List<String> more) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(pkg);
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, "com.amazon.venezia");
        if (more.size() > 1 && more.get(0).equals("--size")) {
            size(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0), more.get(1));
        }
    }

    /**
     * An app's apk, the files it keeps and its cache take APK,DATA,CACHE bytes (files without content, that take no
     * disk); the device measures them (AppSizes), so clearing the cache or the data makes them drop.
     */
    static void size(android.content.pm.ApplicationInfo app, String sizes) throws Exception {
        String[] bytes = sizes.split(",");
        String apk = new java.io.File(app.sourceDir).isDirectory() ? app.sourceDir + "/base.apk" : app.sourceDir; // a store app's is its folder
        String[] files = {apk, app.dataDir + "/files/data", app.dataDir + "/cache/cache"};
        for (int i = 0; i < files.length; i++) {
            Files.createDirectories(Paths.get(files[i]).getParent());
            try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(files[i], "rw")) {
                file.setLength(Long.parseLong(bytes[i]));
            }
        }
    }

    /**
     * The device's storage stats service measures an app's files: its apk, its data directory and the cache in it (an
     * app a test installed without files has the stats the test gave).
     */
    @org.robolectric.annotation.Implements(android.app.usage.StorageStatsManager.class)
    public static class AppSizes extends org.robolectric.shadows.ShadowStorageStatsManager {
        @org.robolectric.annotation.Implementation
        @Override
        protected android.app.usage.StorageStats queryStatsForPackage(UUID volume, String pkg, android.os.UserHandle user)
                throws android.content.pm.PackageManager.NameNotFoundException, java.io.IOException {
            android.content.pm.ApplicationInfo app = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
            if (app.sourceDir == null || app.dataDir == null) {
                return super.queryStatsForPackage(volume, pkg, user);
            }
            android.app.usage.StorageStats stats = new android.app.usage.StorageStats();
            stats.codeBytes = bytes(new java.io.File(app.sourceDir));
            stats.dataBytes = bytes(new java.io.File(app.dataDir));
            stats.cacheBytes = bytes(new java.io.File(app.dataDir, "cache")) + bytes(new java.io.File(app.dataDir, "code_cache"));
            return stats;
        }

        static long bytes(java.io.File file) {
            java.io.File[] in = file.listFiles();
            long bytes = in == null ? file.length() : 0;
            for (java.io.File f : in == null ? new java.io.File[0] : in) {
                bytes += bytes(f);
            }
            return bytes;
        }
    }

    /**
     * Installs an app with a launcher activity (a user app, as a device's store would) into the package manager, with
     * its own uid. Options: --action ACTION (its activity also answers ACTION), --activity .Class (another activity),
     * --pip (its activity supports picture-in-picture), --preferred ACTION (its activity is the default for ACTION),
     * --meta NAME=VALUE (its meta-data), --category CATEGORY (a category of the --action before it, e.g.
     * android.intent.category.HOME), --grant PERMISSION (asked for and granted at install, as the device grants its
     * signature permissions to an app signed with its key), --size APK,DATA,CACHE (the bytes its apk, files and cache take).
     */
    void install(String pkg, String label, List<String> more) throws Exception {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> permissions = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        List<String[]> options = new ArrayList<>();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        for (int i = 0; i < more.size(); i++) {
            if (more.get(i).equals("--meta")) { // NAME=true|false|TEXT, the app's meta-data
                String[] kv = more.get(++i).split("=", 2);
                if (info.applicationInfo.metaData == null) {
                    info.applicationInfo.metaData = new android.os.Bundle();
                }
                if (kv[1].matches("true|false")) {
                    info.applicationInfo.metaData.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    info.applicationInfo.metaData.putString(kv[0], kv[1]);
                }
            } else if (more.get(i).equals("--pip")) {
                options.add(new String[] {"--pip", null});
            } else if (more.get(i).equals("--grant")) {
                granted.add(more.get(++i));
                permissions.add(more.get(i));
            } else if (more.get(i).startsWith("--")) {
                options.add(new String[] {more.get(i), more.get(++i)});
            } else {
                permissions.add(more.get(i));
            }
        }
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.targetSdkVersion = 30;
        // An installed app's install is its update: the same app, its uid and its data kept, the rest replaced.
        android.content.pm.PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(pkg);
        info.applicationInfo.uid = installed != null ? installed.applicationInfo.uid : mNextUid++;
        // Its apk (an update writes a new one) and data directory, as the package manager gives them, and their sizes (nothing stored yet).
        info.applicationInfo.sourceDir = Files.write(RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg + "-apk").resolve("base.apk"), new byte[0]).toString();
        info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg + "-data").toString();
        stats(pkg);
        if (!permissions.isEmpty()) {
            info.requestedPermissions = permissions.toArray(new String[0]);
            info.requestedPermissionsFlags = new int[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                info.requestedPermissionsFlags[i] = granted.contains(permissions.get(i))
                        ? android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
            }
        }
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setPackagesForUid(info.applicationInfo.uid, pkg);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        for (String[] o : options) {
            switch (o[0]) {
                case "--action":
                    shadowOf(pm).addIntentFilterForActivity(main,
                            new android.content.IntentFilter(o[1]) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
                    break;
                case "--activity":
                    shadowOf(pm).addActivityIfNotPresent(component(pkg + "/" + o[1]));
                    break;
                case "--category":
                    List<android.content.IntentFilter> filters = shadowOf(pm).getIntentFiltersForActivity(main);
                    filters.get(filters.size() - 1).addCategory(o[1]);
                    break;
                case "--size":
                    size(info.applicationInfo, o[1]);
                    break;
                case "--pip":
                    shadowOf(pm).addActivityIfNotPresent(main).flags |= android.content.pm.ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE;
                    break;
                case "--preferred":
                    android.content.IntentFilter filter = new android.content.IntentFilter(o[1]);
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    shadowOf(pm).addIntentFilterForActivity(main, filter);
                    pm.addPreferredActivity(filter, android.content.IntentFilter.MATCH_CATEGORY_EMPTY, null, main);
                    break;
                default:
                    throw new IllegalArgumentException("unknown install option " + o[0]);
            }
        }
        System.out.println("installed: " + pkg + " (uid " + info.applicationInfo.uid + ")");
    }

    private int mNextUid = android.os.Process.FIRST_APPLICATION_UID + 100;

    /** The device's storage stats service knows an installed app (nothing stored yet). */
    static void stats(String pkg) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.usage.StorageStatsManager.class)).addStorageStats(
                android.os.storage.StorageManager.UUID_DEFAULT, pkg, android.os.Process.myUserHandle(), new android.app.usage.StorageStats());
    }

    void worker(String cls) throws Exception {
        Constructor<?> ctor = WorkerParameters.class.getConstructors()[0];
        Object[] params = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            params[i] = types[i] == UUID.class ? UUID.randomUUID() : types[i] == Data.class ? Data.EMPTY
                    : types[i] == int.class ? 0 : types[i] == java.util.Collection.class ? Collections.emptyList()
                    : types[i] == java.util.concurrent.Executor.class ? java.util.concurrent.Executors.newSingleThreadExecutor()
                    : types[i] == WorkerParameters.RuntimeExtras.class ? new WorkerParameters.RuntimeExtras() : null;
        }
        ListenableWorker worker = (ListenableWorker) Class.forName(cls)
                .getConstructor(android.content.Context.class, WorkerParameters.class)
                .newInstance(RuntimeEnvironment.getApplication(), ctor.newInstance(params));
        // The worker runs on its own thread, as WorkManager's; answers it waits for may come on the main thread.
        com.google.common.util.concurrent.ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        for (long end = System.currentTimeMillis() + 10000; !result.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("result: " + (result.isDone() ? result.get() : "still running after 10 s"));
    }

    /**
     * A Bluetooth device near the TV: "bt found ADDR NAME CLASS" (discovered, pairable; CLASS as hex, e.g. 0x050c a
     * remote, 0x0508 a gamepad, 0x0418 headphones), "bt bond ADDR" (the pairing completes, then the device comes
     * online), "bt paired ADDR NAME CLASS" (already paired), "bt unbond ADDR", "bt scan-done". After the class:
     * classic|le|dual (the device's type) and what the controller service learns of its remote: ringable, handsfree,
     * firmware (a firmware update is offered).
     */
    void bt(List<String> p) {
        Application app = RuntimeEnvironment.getApplication();
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (p.get(0).equals("scan-done")) {
            app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return;
        }
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(p.get(1));
        if (p.size() > 3) {
            shadowOf(device).setName(p.get(2));
            shadowOf(device).setBluetoothClass(newBluetoothClass(Integer.decode(p.get(3))));
            shadowOf(device).setCreatedBond(true);
            List<String> more = p.subList(4, p.size());
            shadowOf(device).setType(more.contains("dual") ? android.bluetooth.BluetoothDevice.DEVICE_TYPE_DUAL
                    : more.contains("le") ? android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE : android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC);
            List<String> features = new ArrayList<>(more);
            features.removeAll(Arrays.asList("classic", "le", "dual"));
            put("global", "controller_features_" + device.getAddress(), String.join(",", features));
        }
        java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.HashSet<>(adapter.getBondedDevices());
        int bond = android.bluetooth.BluetoothDevice.BOND_NONE;
        switch (p.get(0)) {
            case "found":
                app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                        .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
                return;
            case "bond":
            case "paired":
                bond = android.bluetooth.BluetoothDevice.BOND_BONDED;
                bonded.add(device);
                break;
            default:
                bonded.remove(device);
        }
        shadowOf(device).setBondState(bond);
        shadowOf(adapter).setBondedDevices(bonded);
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, bond));
        if (p.get(0).equals("bond")) { // then the new device comes online, as the service reports it after a pairing
            idle();
            app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
                    .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    static android.bluetooth.BluetoothClass newBluetoothClass(int value) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeInt(value);
        parcel.setDataPosition(0);
        android.bluetooth.BluetoothClass c = android.bluetooth.BluetoothClass.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return c;
    }

    void png(String file) throws Exception {
        if (mActivity == null) {
            System.out.println("no screen to save");
            return;
        }
        View root = mActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** What the screen shows: the activity, its visible texts and the focused row. */
    private final java.util.Set<android.app.Notification> mShownNotifications =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    void show() {
        // Notifications the app posted since the last command (toasts and notices on a device).
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            if (mShownNotifications.add(n)) {
                System.out.println("  [notification] " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
        closeFinished(false);
        windows();
        if (mActivity == null) {
            return;
        }
        View root = mActivity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + mActivity.getClass().getSimpleName());
        for (String t : texts) {
            System.out.println("  " + t);
        }
        View focus = root.findFocus();
        if (focus != null) {
            List<String> focused = new ArrayList<>();
            texts(focus, focused);
            System.out.println("  focused: " + focus.getClass().getSimpleName() + " " + focused);
        }
    }

    /** The topmost shown window that takes keys. */
    static View topWindow() {
        try {
            java.lang.reflect.Field f = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            java.lang.reflect.Field pf = android.view.WindowManagerGlobal.class.getDeclaredField("mParams");
            pf.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) f.get(android.view.WindowManagerGlobal.getInstance()));
            List<android.view.WindowManager.LayoutParams> params = new ArrayList<>(
                    (List<android.view.WindowManager.LayoutParams>) pf.get(android.view.WindowManagerGlobal.getInstance()));
            // Overlay windows (system types) lie above application windows; an activity's windows stack in the order
            // the activity came (its token's first window), its own window below its dialogs (also one shown in
            // onCreate, added before that window); among equals, the latest is on top.
            View top = null;
            int[] topRank = null;
            for (int i = 0; i < views.size(); i++) {
                android.view.WindowManager.LayoutParams lp = params.get(i);
                int first = i;
                for (int j = 0; lp.token != null && j < i; j++) {
                    if (params.get(j).token == lp.token) {
                        first = j;
                        break;
                    }
                }
                int[] rank = {lp.type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 1 : 0, first,
                        lp.type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1, i};
                if (views.get(i).isShown() && (lp.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
                        && (top == null || Arrays.compare(rank, topRank) > 0)) {
                    top = views.get(i);
                    topRank = rank;
                }
            }
            return top;
        } catch (ReflectiveOperationException e) {
            System.out.println("windows: " + e);
        }
        return null;
    }

    /** Other windows on the screen (dialogs, overlays) with their texts. */
    void windows() {
        try {
            java.lang.reflect.Field f = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            for (View w : new ArrayList<>((List<View>) f.get(android.view.WindowManagerGlobal.getInstance()))) {
                if (mStack.stream().anyMatch(c -> c != null && w == c.get().getWindow().getDecorView()) || !w.isShown()) { // screens print as ==
                    continue;
                }
                List<String> texts = new ArrayList<>();
                texts(w, texts);
                View focus = w.findFocus();
                List<String> focused = new ArrayList<>();
                if (focus != null) {
                    texts(focus, focused);
                }
                System.out.println("  [window " + w.getClass().getSimpleName() + "] " + texts
                        + (focus != null ? " focused: " + focus.getClass().getSimpleName() + " " + focused : ""));
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("windows: " + e);
        }
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The com.amazon.device.settings.action.* actions of the manifest the test runs with. */
    static List<String> categoryActions() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        String manifest = new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))), "UTF-8");
        List<String> actions = new ArrayList<>();
        Matcher m = Pattern.compile("android:name=\"(com\\.amazon\\.device\\.settings\\.action\\.[A-Z0-9_]+)\"").matcher(manifest);
        while (m.find()) {
            if (!actions.contains(m.group(1))) {
                actions.add(m.group(1));
            }
        }
        return actions;
    }
}
