package com.amazon.tv.network.wps;

/**
 * Shrinker-merged helper for the unboxed USB OTG mode (1 HOST, 2 PERIPHERAL, 0 null) used by the
 * settings USB code.
 */
public final class WpsHelper$Status$EnumUnboxingLocalUtility {
    private WpsHelper$Status$EnumUnboxingLocalUtility() {
    }

    /** String.valueOf of the mode: its name, or "null". */
    public static String stringValueOf$1(final int mode) {
        return mode == 0 ? "null" : name$2(mode);
    }

    /** The mode's name; a null mode (0) throws as name() on null would. */
    public static String name$2(final int mode) {
        switch (mode) {
            case 1:
                return "HOST";
            case 2:
                return "PERIPHERAL";
            default:
                throw new NullPointerException("name() on a null USB OTG mode");
        }
    }
}
