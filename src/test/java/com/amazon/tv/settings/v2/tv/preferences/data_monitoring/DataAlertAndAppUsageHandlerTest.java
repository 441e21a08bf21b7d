/*
 * Tests the data alert figures that the data monitoring handler computes. The helper builds a
 * handler, puts a proxy for the core service into its field, and runs the calculation once. The
 * proxy returns fixed used bytes, limit bytes and billing day, and any other call throws. The
 * tests then read the formatted strings and the progress.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import static org.junit.Assert.assertEquals;

import com.amazon.tv.settings.core.ISettingsCoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The data alert figures shown in the data monitoring details pane, from the core service's counts. */
@RunWith(RobolectricTestRunner.class)
public class DataAlertAndAppUsageHandlerTest {
    /**
     * Binary gigabyte, 1,073,741,824 bytes, so the byte counts below give whole and half values.
     */
    private static final long GB = 1024L * 1024L * 1024L;

    private static DataAlertAndAppUsageHandler handlerFor(long usedBytes, long limitBytes, int cycleDay) throws Exception {
        DataAlertAndAppUsageHandler handler = new DataAlertAndAppUsageHandler(RuntimeEnvironment.getApplication());
        handler.mCoreService = (ISettingsCoreService) Proxy.newProxyInstance(
                ISettingsCoreService.class.getClassLoader(), new Class<?>[] {ISettingsCoreService.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getTotalDataUsedInBytes" -> usedBytes;
                    case "getDataLimitInBytes" -> limitBytes;
                    case "getBillingCycleStartDate" -> cycleDay;
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        // The calculation runs here, after the proxy is set, because the getters only read what it
        // computed.
        handler.calculateDataAlertValues();
        return handler;
    }

    @Test
    public void showsUsedAndLimitInGigabytesWithTheBillingDay() throws Exception {
        // 2.5 GB used of 10 GB gives the strings 2.50 and 10.00, and progress 2.5 / 10 × 100 = 25.
        DataAlertAndAppUsageHandler handler = handlerFor(5 * GB / 2, 10 * GB, 5);
        assertEquals("2.50", handler.getTotalDataUsedString());
        assertEquals("10.00", handler.getTotalDataAvailableString());
        assertEquals(25, handler.getProgress());
        assertEquals("Day 5 of each month", handler.getBillingCycleStartDateString());
    }

    @Test
    public void usageOverTheLimitShowsTheLimit() throws Exception {
        // 12 GB of 10 GB: the used string is capped at the limit, 10.00, but progress is not
        // capped, 12 / 10 × 100 = 120.
        DataAlertAndAppUsageHandler handler = handlerFor(12 * GB, 10 * GB, 1);
        assertEquals("10.00", handler.getTotalDataUsedString());
        assertEquals(120, handler.getProgress());
    }
}
