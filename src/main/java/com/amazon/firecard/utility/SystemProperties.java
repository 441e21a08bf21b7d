package com.amazon.firecard.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is meant to encapsulate functionality relate to getting and caching system properties
 *
 */
public final class SystemProperties {
    private static final ConcurrentHashMap<String, String> PROPERTY_CACHE = new ConcurrentHashMap<>();

    /**
     * Runs getprop to return the ENABLE_PERM_LOG system property as a String.
     *
     * @return The trimmed system property value.
     */
    public static String get() {
        {
            try {
                final Process process = Runtime.getRuntime().exec("getprop ENABLE_PERM_LOG");
                try (final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                    return reader.readLine().trim();
                }
            } catch (final IOException e) {
                throw new RuntimeException("Failed to read system property", e);
            }
        }

    }
}
