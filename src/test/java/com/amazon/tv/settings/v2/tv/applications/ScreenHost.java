/*
 * Static helpers that set up a Robolectric application the way the settings screens expect a
 * device to look, then launch, drive and read an activity. The setup calls (bindCore, register,
 * install, online) change the application's shadowed services and package manager, so they are
 * made before start creates the activity that reads them. start and key both end in idle, which
 * drains the main looper several times with short real sleeps in between. That lets work finished
 * on background threads post its results back before the test looks. texts and focused walk the
 * view tree depth first and collect visible, non-empty texts.
 */
package com.amazon.tv.settings.v2.tv.applications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

/** Plays the device for screen tests: the settings core service, an account, installed apps, keys. */
public final class ScreenHost {
    private ScreenHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The settings core service lives in another app on a device: the app gets its stand-in. */
    public static void bindCore() {
        bindCore(new SettingsCoreBinder(app()));
    }

    /**
     * Robolectric's shadow answers any bindService for the core intent with this binder under the
     * intent's own component, so the screen connects to it in process.
     */
    public static void bindCore(SettingsCoreBinder binder) {
        Intent core = Utils.createCoreServiceIntent();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(core, core.getComponent(), binder);
    }

    public static void register(String login) throws Exception {
        Bundle data = new Bundle();
        data.putString("login", login);
        data.putString("password", "pw");
        // get() is called on the registration result before returning; anything it throws leaves
        // register through its throws clause.
        new MAPAccountManager(app()).registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, data, null).get();
    }

    /** A user app with a launcher activity, requesting the given permissions. */
    public static void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.targetSdkVersion = 30;
        if (permissions.length > 0) {
            info.requestedPermissions = permissions;
            // There is one flag per permission, all zero, so none is marked granted.
            info.requestedPermissionsFlags = new int[permissions.length];
        }
        shadowOf(app().getPackageManager()).installPackage(info);
        // Each package gets one activity named pkg + ".Main" carrying a MAIN/LAUNCHER filter, so
        // launcher-intent queries return it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The active network reaches the internet. */
    public static void online() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to whatever network getActiveNetwork returns at call time.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and idle then
        // drains what those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Four rounds of idle plus a 25 ms sleep, then a final idle, take at least 100 ms of real
        // time, so tasks a background thread posts during a sleep run in the next round. An
        // interrupt restores the flag and the rounds go on.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void key(Activity activity, int... codes) {
        for (int code : codes) {
            // Each code is sent as a full press, down then up, followed by idle, before the next
            // code goes out.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle();
        }
    }

    /** The visible texts of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the focused row. */
    public static List<String> focused(Activity activity) {
        List<String> out = new ArrayList<>();
        View focus = activity.getWindow().getDecorView().findFocus();
        if (focus != null) {
            texts(focus, out);
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        // An invisible view hides its whole subtree, so its children are not visited.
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
}
