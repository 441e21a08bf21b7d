/*
 * Drives the restoration service the way the upgrade app does over its binder. It builds a
 * RestoreInfo from a hand-written parcel, binds the service, sends restoreDevice as a raw
 * transaction, and waits for the observer's result code while running the main looper. Tests then
 * read the setting back from where the app keeps it. They check that valid values are applied and
 * that unknown or unparsable ones are skipped while the restore still reports success.
 */
package com.amazon.tv.easyupgradeclientlib.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.amazon.tv.easyupgradelib.RestoreInfo;
import com.amazon.tv.easyupgradelib.RestoreObserver;
import com.amazon.tv.easyupgradelib.RestoreResultCode;
import com.amazon.tv.settings.v2.tv.accessibility.ClosedCaptionsSettingHandlers;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The upgrade app binds the restoration service and hands it the old device's settings; the app applies them. */
@RunWith(RobolectricTestRunner.class)
public class RestoreThroughAppTest {
    /** RestoreInfo as the upgrade app sends it: no device info, one setting (key, value, version, no dimensions). */
    private static RestoreInfo restoreInfo(String key, String value) {
        // The writes must follow exactly the order in which RestoreInfo.CREATOR reads. A
        // mismatched int shifts every field after it.
        Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.writeInt(1);
        p.writeInt(1);
        p.writeString(key);
        p.writeString(value);
        p.writeString("1");
        // -1 stands for the setting's dimensions, which the doc comment above describes as none.
        p.writeInt(-1);
        // Rewinds to the start. Without it, CREATOR would read from the end of the written data.
        p.setDataPosition(0);
        RestoreInfo info = RestoreInfo.CREATOR.createFromParcel(p);
        p.recycle();
        return info;
    }

    private static RestoreResultCode restore(RestoreInfo info) throws Exception {
        Intent bind = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), RestorationService.class));
        // onBind gives the binder a bound client would receive, and restore talks to it directly.
        IBinder binder = Robolectric.buildService(RestorationService.class, bind).create().get().onBind(bind);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<RestoreResultCode> result = new AtomicReference<>();
        RestoreObserver observer = new RestoreObserver.Stub() {
            @Override
            public void onRestoreCompleted(RestoreResultCode code) {
                result.set(code);
                done.countDown();
            }
        };
        // The upgrade app's call, as it arrives over the binder: restoreDevice(info, observer).
        Parcel data = Parcel.obtain();
        // The service's stub checks this token before it reads any arguments. A different string
        // makes the transaction fail rather than reach restoreDevice.
        data.writeInterfaceToken("com.amazon.tv.easyupgradelib.RestoreManager");
        // Under the AIDL convention, 1 marks a non-null parcelable argument, and its fields
        // follow.
        data.writeInt(1);
        info.writeToParcel(data, 0);
        data.writeStrongBinder(observer.asBinder());
        // FIRST_CALL_TRANSACTION selects the interface's first method. The fresh reply parcel is
        // never read.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);
        data.recycle();
        // Each round waits 20 ms and then runs the main looper's pending work, where the restore
        // may post its steps. After 100 rounds (about 2 s) result is still null, and the caller's
        // assertion fails.
        for (int i = 0; i < 100 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static boolean highContrastText() {
        // Reads the state back through the same system library the app uses, not through the
        // restore path.
        return FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createClosedCaptionSettings(RuntimeEnvironment.getApplication()).isHighContrastTextEnabled();
    }

    @Test
    public void restoredSettingIsAppliedAndTheUpgradeAppToldOfSuccess() throws Exception {
        assertFalse(highContrastText());
        assertEquals(RestoreResultCode.RESTORE_SUCCESS, restore(restoreInfo("setting_high_contrast_text", "true")));
        assertTrue(highContrastText());
    }

    @Test
    public void aColorCachedAsAnRgbNumberIsRestoredAsItsColor() throws Exception {
        // the live settings connect as the app starts on a device
        LiveSettingManagerUtil.init(RuntimeEnvironment.getApplication(), null);
        // Lets the connection work that init posted to the main looper run before restoring.
        shadowOf(Looper.getMainLooper()).idle();
        // an older version kept the caption text color as its RGB number: 0xFF0000 is red
        assertEquals(RestoreResultCode.RESTORE_SUCCESS, restore(restoreInfo("setting_cc_text_color", "16711680")));
        assertEquals("RED", ClosedCaptionsSettingHandlers.getInstance().getTextColorSettingHandler()
                .getSetting(RuntimeEnvironment.getApplication()));
        assertEquals(RestoreResultCode.RESTORE_SUCCESS, restore(restoreInfo("setting_cc_text_background_color", "16711680")));
        assertEquals("RED", ClosedCaptionsSettingHandlers.getInstance().getTextBackgroundColorSettingHandler()
                .getSetting(RuntimeEnvironment.getApplication()));
        assertEquals(RestoreResultCode.RESTORE_SUCCESS, restore(restoreInfo("setting_cc_window_background_color", "16711680")));
        assertEquals("RED", ClosedCaptionsSettingHandlers.getInstance().getWindowBackgroundColorSettingHandler()
                .getSetting(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unknownOrInvalidSettingsAreSkippedWithoutFailingTheRestore() throws Exception {
        // The key is unknown to the app, so it is skipped. The restore is still expected to report
        // success.
        assertEquals(RestoreResultCode.RESTORE_SUCCESS, restore(restoreInfo("setting_from_a_newer_device", "x")));
        // "maybe" is not a boolean value, so the setting is expected to stay unchanged, as the
        // next line checks.
        assertEquals(RestoreResultCode.RESTORE_SUCCESS, restore(restoreInfo("setting_high_contrast_text", "maybe")));
        assertFalse(highContrastText());
    }
}
