/*
 * Stand-in for the voice service client library (amazon.speech.simclient.event): the namespace and
 * name of an event sent to the voice service, and whether it needs the user's voice context.
 */
package amazon.speech.simclient.event;

public class EventMetadata {
    public final String mNamespace;
    public final String mName;
    public final boolean mRequiresContext;

    public EventMetadata(String namespace, String name, boolean requiresContext) {
        mNamespace = namespace;
        mName = name;
        mRequiresContext = requiresContext;
    }

    @Override
    public String toString() {
        return mNamespace + "." + mName;
    }
}
