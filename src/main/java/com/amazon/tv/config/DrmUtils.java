/*
 * Holds one fixed UUID constant built from its two 64-bit halves.
 */
package com.amazon.tv.config;

import java.util.UUID;

public final class DrmUtils {
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
}
