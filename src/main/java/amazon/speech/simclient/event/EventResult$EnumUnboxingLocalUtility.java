package amazon.speech.simclient.event;

/**
 * Shrinker-merged outline: appends a value and a closing text to a builder and returns the text
 * (the tail of generated toString methods).
 */
public final class EventResult$EnumUnboxingLocalUtility {
    private EventResult$EnumUnboxingLocalUtility() {
    }

    public static String m(final StringBuilder builder, final Object value, final String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
