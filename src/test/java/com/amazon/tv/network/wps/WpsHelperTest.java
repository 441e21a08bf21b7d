/*
 * Tests how WpsHelper reports WPS progress to its screen listener as state/status name pairs.
 * Callbacks such as onStarted, onFailed and onSucceeded, and direct updateState calls, are mapped
 * to states. A report that would move the flow back to an earlier state is dropped.
 */
package com.amazon.tv.network.wps;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WPS connection states reported to the WPS screen: they only move forward. */
@RunWith(RobolectricTestRunner.class)
public class WpsHelperTest {

    private final List<String> updates = new ArrayList<>();

    private WpsHelper helper() {
        // The listener turns each numeric state and status into its name, so the assertions
        // compare readable strings. The third argument is passed as 0.
        return new WpsHelper(RuntimeEnvironment.getApplication(),
                (state, status, ssids) -> updates.add(WpsHelperStateNames.name(state) + "/"
                        + WpsHelperStatusNames.name(status)), 0);
    }

    @Test
    public void reportsStartThenFailureAndIgnoresGoingBack() {
        WpsHelper helper = helper();
        // A null PIN is reported as a push-button start, and a PIN string as a PIN start, as the
        // second test shows.
        helper.onStarted(null);
        helper.onFailed(3);
        // A start after a failure would move backwards, so it is not reported. The failure with 7
        // that follows is reported as a timeout.
        helper.onStarted("12345670");
        helper.onFailed(7);

        assertEquals(List.of("WPS_STARTED/WPS_ONSTART_PBC", "WPS_FAILED/WPS_FAILED_OVERLAP",
                "WPS_TIMEOUT/WPS_FAILED_TIMEOUT"), updates);
    }

    @Test
    public void pinStartAndUnknownFailureReason() {
        WpsHelper helper = helper();
        helper.onStarted("12345670");
        // A reason code with no mapping falls back to WPS_FAILED_GENERAL.
        helper.onFailed(42);

        assertEquals(List.of("WPS_STARTED/WPS_ONSTART_PIN", "WPS_FAILED/WPS_FAILED_GENERAL"), updates);
    }

    @Test
    public void aTimeoutAfterTheConnectionIsNotReported() {
        WpsHelper helper = helper();
        helper.onSucceeded();
        helper.updateState(WpsHelper.WPS_INTERNET_CONNECTED, WpsHelper.WPS_CONNECTED, "\"HOME\"");
        // the timer task was already running when the connection came
        helper.updateState(WpsHelper.WPS_TIMEOUT, WpsHelper.WPS_CONNECTION_TIMEOUT);

        assertEquals(List.of("WPS_COMPLETED/WPS_COMPLETE", "WPS_INTERNET_CONNECTED/WPS_CONNECTED"), updates);
    }
}
