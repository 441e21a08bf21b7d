package com.amazon.tv.network.wps;

/**
 * Names of the unboxed USB OTG mode (1 HOST, 2 PERIPHERAL, 0 null) used by the
 * settings USB code.
 */
public final class UsbOtgModeNames {
    private UsbOtgModeNames() {
    }

    /** String.valueOf of the mode: its name, or "null". */
    public static String stringValueOf(final int mode) {
        return mode == 0 ? "null" : name(mode);
    }

    /** The mode's name; a null mode (0) throws as name() on null would. */
    public static String name(final int mode) {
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
