package com.amazon.tv;

/**
 * Immutable flags choosing which optional setup the launcher library performs at startup.
 */
public final class LauncherLibraryInitPolicy {

    public final boolean mInitAnimValues;
    public final boolean mWatchForUltraHDChanges;

    /**
     * @param initAnimValues Whether the library should initialize the animation values.
     * @param watchUltraHD   Whether the library should watch for ultra hd changes.
     */
    public LauncherLibraryInitPolicy(final boolean initAnimValues, final boolean watchUltraHD) {
        this.mInitAnimValues = initAnimValues;
        this.mWatchForUltraHDChanges = watchUltraHD;
    }

}
