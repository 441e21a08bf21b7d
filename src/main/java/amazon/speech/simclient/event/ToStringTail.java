package amazon.speech.simclient.event;

/**
 * Shrinker-merged outline: appends a value and a closing text to a builder and returns the text
 * (the tail of generated toString methods).
 */
public final class ToStringTail {
    private ToStringTail() {
    }

    public static String finish(final StringBuilder builder, final Object value, final String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
