package androidx.work;

/**
 * Shrinker-merged helper for enums turned into ints; here the kind of a Wi-Fi access point
 * (1 saved configuration, 2 scan result).
 */
public final class WifiAccessPointTypeNames {
    private WifiAccessPointTypeNames() {
    }

    public static String name(final int value) {
        switch (value) {
            case 1:
                return "CONFIGURED";
            case 2:
                return "SCANNED";
            default:
                return "null";
        }
    }
}
