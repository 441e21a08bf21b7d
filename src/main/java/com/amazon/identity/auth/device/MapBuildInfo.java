package com.amazon.identity.auth.device;

/**
 * Build switches of the library.
 */
public final class MapBuildInfo {
    /** Set in debug builds of the library; this is a release build. */
    public static final boolean enabledFlag = false;

    private MapBuildInfo() {
    }
}
