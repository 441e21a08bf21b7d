/*
 * Checks that the partner factory-reset helper calls its completion callback when no partner
 * services are found. The completion is expected only after the helper's executor has finished its
 * submitted work and the main looper has been idled.
 */
package com.amazon.tv.settings.v2.tv;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Cycle test (needs PartnerServicesTask and the getPartnerServicesAndNotify of
// /tmp/tvtop/PartnerFactoryResetHelper.cycle.java): goes to src/test/java/com/amazon/tv/settings/v2/tv/ with the cycle.
@RunWith(RobolectricTestRunner.class)
public class PartnerFactoryResetHelperTest {
    @Test
    public void withNoPartnerServicesTheMasterClearStepRunsAtOnce() throws Exception {
        PartnerFactoryResetHelper helper = new PartnerFactoryResetHelper(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()));
        AtomicBoolean completed = new AtomicBoolean();

        helper.getPartnerServicesAndNotify(() -> completed.set(true));
        // shutdown lets the already submitted lookup finish without interrupting it, and
        // awaitTermination waits up to 5 s for that.
        helper.mExecutor.shutdown();
        assertTrue(helper.mExecutor.awaitTermination(5, TimeUnit.SECONDS));
        // Runs whatever the background work queued on the main looper, where the completion is
        // expected.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed.get());
    }
}
