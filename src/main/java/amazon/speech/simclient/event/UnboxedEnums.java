package amazon.speech.simclient.event;

/**
 * Shrinker-merged helper for enums the shrinker turned into ints: an unboxed value is the enum's
 * ordinal + 1, and 0 stands for null.
 */
public final class UnboxedEnums {
    private UnboxedEnums() {
    }

    /** The enum's ordinal; a null value (0) throws as Enum.ordinal() on null would. */
    public static int ordinal(final int value) {
        if (value == 0) {
            throw new NullPointerException("ordinal() on a null enum value");
        }
        return value - 1;
    }

    /** The unboxed values of an enum with {@code count} constants, in declaration order. */
    public static int[] values(final int count) {
        final int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static boolean equals(final int a, final int b) {
        return a == b;
    }

    public static int compareTo(final int a, final int b) {
        return ordinal(a) - ordinal(b);
    }
}
