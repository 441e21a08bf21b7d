/*
 * Holds one shared timeout constant, 20000 milliseconds.
 */
package com.amazon.identity.auth.device;

import java.util.concurrent.TimeUnit;

public final class TimeoutConstants {
    // 20 seconds in milliseconds.
    public static final long timeoutMillis = TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);
}
