/*
 * Checks that a partner service connection counts down its latch once when its timeout fires, and
 * not a second time on a later disconnect.
 */
package com.amazon.tv.settings.v2.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.amazon.tv.settings.v2.ServiceTimeoutRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PartnerServiceConnectionTest {
    @Test
    public void aHangingPartnerServiceIsCompletedByItsTimeoutOnlyOnce() {
        PartnerFactoryResetHelper helper = new PartnerFactoryResetHelper(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()));
        // A count of 2 means one countdown leaves 1, which shows exactly one completion.
        CountDownLatch latch = new CountDownLatch(2);
        ComponentName name = new ComponentName("com.example.partner", "com.example.partner.ResetHook");
        PartnerServiceConnection connection = new PartnerServiceConnection(helper, name, latch);

        // Calling run directly fires the timeout at once, with no delay passing; it marks the
        // connection completed and takes the latch from 2 to 1.
        new ServiceTimeoutRunnable(connection, name, 1).run();
        assertTrue(connection.mCompleted.get());
        assertEquals(1, latch.getCount());

        // A later disconnect of the same service does not count it a second time.
        connection.onServiceDisconnected(name);
        assertEquals(1, latch.getCount());
    }
}
