package android.support.v4.app;

/**
 * Shrinker-merged helper: the name of the device's UltraHD support state, given as its unboxed
 * enum value (ordinal + 1, 0 = null).
 */
public final class UltraHDSupportNames {
    private UltraHDSupportNames() {
    }

    public static String name(final int value) {
        switch (value) {
            case 1:
                return "NOT_SUPPORTED";
            case 2:
                return "SUPPORTED";
            default:
                throw new NullPointerException("name() on a null enum value");
        }
    }
}
