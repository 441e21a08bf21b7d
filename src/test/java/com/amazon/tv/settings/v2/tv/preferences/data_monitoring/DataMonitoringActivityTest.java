/*
 * Drives the data monitoring activity through its launcher actions with key presses. It checks the
 * global settings and handler values that are written in the background. The await helper polls a
 * condition for up to 5 s while idling the main looper, because these writes land after the key
 * press returns. The last test fetches app usage through a core-service proxy while the activity
 * is paused, then checks that the row appears after resume.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.VideoQualitySettingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Data monitoring, opened by its actions: the on/off switch and the video quality choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DataMonitoringActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Activity mActivity;

    private void open(String action) {
        mActivity = Robolectric.buildActivity(DataMonitoringActivity.class,
                new Intent("com.amazon.device.settings.action." + action)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int keyCode) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns without failing on timeout, so each caller asserts the condition again afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns null when the key is absent, which the switch test treats as off.
     */
    private String enabled() {
        return Settings.Global.getString(mContext.getContentResolver(), "DATA_MONITORING_ENABLED");
    }

    @Test
    public void switchTurnsDataMonitoringOnAndOff() throws Exception {
        open("DATA_MONITOR");
        // The value starts unset. The first press writes some non-null value, and the second
        // clears it again.
        assertNull(enabled());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> enabled() != null);
        assertNotNull(enabled());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> enabled() == null);
        assertNull(enabled());
    }

    @Test
    public void choosingBetterVideoQualityIsStoredAndReadBack() throws Exception {
        open("DATA_MONITOR_VIDEO_SETTINGS");
        // Moves focus one row down and selects that row, which is expected to store 202.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // A separate handler reads the stored value from the context, so the check does not rely
        // on the activity's state.
        VideoQualitySettingHandler handler = new VideoQualitySettingHandler();
        await(() -> Integer.valueOf(202).equals(handler.getSetting(mContext)));
        assertEquals(202, handler.getSetting(mContext));
    }

    @Test
    public void appUsageFetchedWhilePausedIsShownOnResume() throws Exception {
        // Monitoring is enabled before the activity is built, so the app usage screen opens with
        // it on.
        Settings.Global.putString(mContext.getContentResolver(), "DATA_MONITORING_ENABLED", "1");
        ActivityController<DataMonitoringActivity> controller = Robolectric.buildActivity(
                DataMonitoringActivity.class,
                new Intent("com.amazon.device.settings.action.APP_USAGE")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DataMonitoringActivity activity = controller.get();
        // The proxy returns 5,000,000 bytes for the current month and zero for the previous month
        // and for the per-app counts.
        activity.mDataAlertAndAppUsageHandler.mCoreService = (ISettingsCoreService) Proxy.newProxyInstance(
                ISettingsCoreService.class.getClassLoader(), new Class<?>[] {ISettingsCoreService.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getTotalUsageBytesInBytesForCurrentMonth" -> 5000000L;
                    case "getTotalUsageBytesInBytesForPreviousMonth",
                            "getAppUsageBytesForCurrentMonth", "getAppUsageBytesForPreviousMonth" -> 0L;
                    default -> null;
                });
        // Pausing first makes the usage items arrive while the activity is not resumed. Calling
        // the getter starts the fetch, and await waits until the items list fills.
        controller.pause();
        activity.mAppUsageLayoutGetter.get();
        await(() -> !activity.mDataUsageItems.isEmpty());
        // After resume and an idle, the screen texts must include the other apps row.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = ScreenHost.texts(activity);
        assertTrue(shown.toString(), shown.contains("Other apps"));
    }
}
