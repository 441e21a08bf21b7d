/*
 * Keeps a process-wide map of stack-trace hashes shared by every caller. logStackTraceHash does
 * nothing until enabled is set true.
 */
package com.amazon.identity.auth.device;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class StackTraceReporter {
    /**
     * Keys are Base64 MD5 digests of full stack-trace strings; values are always TRUE.
     */
    public static final ConcurrentHashMap<String, Boolean> hashedStackTraces;
    public static volatile long timeoutMillis;
    public static volatile boolean enabled = false;

    static {
        hashedStackTraces = new ConcurrentHashMap<>();
        new HashMap();
        timeoutMillis = 60000L;
    }

    // Hashes the current call stack and reports it the first time that hash is seen.
    public static void logStackTraceHash() {
        if (!enabled) {
            return;
        }
        // The trace is taken here, so it covers this method and its whole chain of callers.
        String stackTraceString = Log.getStackTraceString(new Throwable());
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(stackTraceString.getBytes());
            stackTraceString = Base64.encodeToString(messageDigest.digest(), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // ConcurrentHashMap.put is atomic, so when threads race with the same hash, only one sees
        // null and reports.
        Boolean put = hashedStackTraces.put(stackTraceString, Boolean.TRUE);
        Logger.logInfo("MAP_OUT_BINDER");
        if (put == null || !put.booleanValue()) {
            Logger.logError("HASH_STACK_TRACE");
            UrlAllowlistChecker.checkUserBuild();
        }
    }
}
