/*
 * Sends store-mode broadcasts to the application and checks the usage metrics secure setting
 * afterwards. Before each test, WorkManager is reset and initialised again, because the privacy
 * updates run as its work. The receive helper seeds the store-mode and usage values, broadcasts
 * the action, and waits for the usage value to change. It then waits until the settings handler
 * pool and every tagged privacy worker have finished.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Store (demo) mode turns the privacy settings off, home mode turns them back on; other cases change nothing. */
@RunWith(RobolectricTestRunner.class)
public class StoreModeInitReceiverTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the statically held delegate and default instance, because WorkManager.initialize
        // throws if an instance already exists from an earlier test.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(mApp, new Configuration.Builder().build());
    }

    private int receive(String action, int storeMode, int before) throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), "store_mode_v2_enabled", storeMode);
        Settings.Secure.putInt(mApp.getContentResolver(), "USAGE_METRICS_UPLOAD_ENABLED", before);
        mApp.sendBroadcast(new Intent(action));
        // When store mode matches the action, a change is expected and waited for up to 5 s;
        // otherwise 400 ms is allowed to show that none came. For example, storeMode 0 with
        // INITIALIZE_DEMO gives false == true, so 400 ms, while 0 with TERMINATE_DEMO gives false
        // == false, so 5000 ms.
        long end = System.currentTimeMillis() + (storeMode == 1 == action.endsWith("INITIALIZE_DEMO") ? 5000 : 400);
        while (Settings.Secure.getInt(mApp.getContentResolver(), "USAGE_METRICS_UPLOAD_ENABLED", -1) == before
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The worker queues the other privacy updates too; they end within this test, not in the next one's setup.
        java.util.concurrent.ThreadPoolExecutor pool = com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory.EXECUTOR;
        // Keeps idling up to 5 s past the first deadline while the pool has active or queued
        // tasks, or any work tagged with the worker's class name is unfinished.
        while (System.currentTimeMillis() < end + 5000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !WorkManager.getInstance(mApp).getWorkInfosByTag(
                        com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingChangeWorker.class.getName())
                        .get().stream().allMatch(info -> info.getState().isFinished()))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything the finished work posted before the value is read. A value of
        // -1 would mean the key is unset.
        shadowOf(Looper.getMainLooper()).idle();
        return Settings.Secure.getInt(mApp.getContentResolver(), "USAGE_METRICS_UPLOAD_ENABLED", -1);
    }

    @Test
    public void initializeInStoreModeTurnsUsageOff() throws Exception {
        assertEquals(0, receive("com.amazon.tv.action.INITIALIZE_DEMO", 1, 1));
    }

    @Test
    public void terminateInHomeModeTurnsUsageOn() throws Exception {
        assertEquals(1, receive("com.amazon.tv.action.TERMINATE_DEMO", 0, 0));
    }

    @Test
    public void initializeOutsideStoreModeIsIgnored() throws Exception {
        assertEquals(1, receive("com.amazon.tv.action.INITIALIZE_DEMO", 0, 1));
    }
}
