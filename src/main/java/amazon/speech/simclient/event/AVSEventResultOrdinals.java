package amazon.speech.simclient.event;

/**
 * Shrinker-merged helper for enums the shrinker turned into ints (value = ordinal + 1, 0 = null).
 */
public final class AVSEventResultOrdinals {
    private AVSEventResultOrdinals() {
    }

    public static int ordinal(final int value) {
        return UnboxedEnums.ordinal(value);
    }
}
