package amazon.speech.simclient.event;

/**
 * Shrinker-merged helper: compares two unboxed enum ordinals (the shrinker turns small enums into ints).
 */
public final class AVSEventResultUtils {
    private AVSEventResultUtils() {
    }

    public static boolean equals(final int a, final int b) {
        return a == b;
    }
}
