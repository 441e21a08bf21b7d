package com.amazon.venezia.flavorutils;

/** Shrinker-merged helpers used by the settings and personalization code. */
public final class Flavor$EnumUnboxingLocalUtility {
    private Flavor$EnumUnboxingLocalUtility() {
    }

    /** Name of an unboxed per-app content personalization state (1 DISABLED, 2 ENABLED). */
    public static String name$1(final int state) {
        return com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings.State
                .values()[state - 1].name();
    }
}
