/*
 * Sends the SET_DYNO_INFO broadcast twice, first with both extras and then with none, and reads
 * back the two secure settings the receiver writes. send drains the main looper so the receiver
 * has run before the assertions.
 */
package com.amazon.tv.settings.v2.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The storage app's SET_DYNO_INFO broadcast lands in the two secure settings the offload feature reads. */
@RunWith(RobolectricTestRunner.class)
public class SetDynoInfoReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();

    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastWritesThresholdAndSupportAndAMissingThresholdOverwritesWithMinusOne() {
        // 5_000_000_000 is beyond int's range, so the threshold has to travel and be stored as a
        // long.
        send(new Intent("com.amazon.tv.storage.SET_DYNO_INFO")
                .putExtra("dynoStorageThreshold", 5_000_000_000L).putExtra("dynoFeatureSupport", 1));
        assertEquals(5_000_000_000L, Settings.Secure.getLong(mResolver, "dyno_auto_app_offload_threshold", 0));
        assertEquals(1, Settings.Secure.getInt(mResolver, "storage_optimizer_support_key", 0));

        // A bare intent: the threshold falls back to -1 and support to 0, overwriting the earlier
        // values.
        send(new Intent("com.amazon.tv.storage.SET_DYNO_INFO"));
        assertEquals(-1, Settings.Secure.getLong(mResolver, "dyno_auto_app_offload_threshold", 0));
        // The default here is 7, so reading 0 proves the receiver wrote 0 and did not just leave
        // the setting unset.
        assertEquals(0, Settings.Secure.getInt(mResolver, "storage_optimizer_support_key", 7));
    }
}
