package com.amazon.weblab.mobile.utils;

import com.amazon.tv.util.AnimationUtils;

/**
 * Logging that only happens while the device runs under test automation.
 */
public final class TestUtils {
    private TestUtils() {
    }

    public static void logIfUnderTest(final String message) {
        if (AnimationUtils.isUnderTest()) {
            AnimationUtils.logDebugForAutomation(message);
        }
    }
}
