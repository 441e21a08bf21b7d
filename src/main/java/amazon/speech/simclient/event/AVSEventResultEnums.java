package amazon.speech.simclient.event;

/**
 * Shrinker-merged helper for enums turned into ints (value = ordinal + 1, 0 = null), used where
 * such values are compared and hashed.
 */
public final class AVSEventResultEnums {
    private AVSEventResultEnums() {
    }

    public static boolean equals(final int a, final int b) {
        return a == b;
    }

    /** The enum's ordinal; a null value (0) throws as Enum.ordinal() on null would. */
    public static int ordinal(final int value) {
        if (value == 0) {
            throw new NullPointerException("ordinal() on a null enum value");
        }
        return value - 1;
    }
}
