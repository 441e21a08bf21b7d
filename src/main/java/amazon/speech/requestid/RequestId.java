package amazon.speech.requestid;

import java.util.UUID;

/**
 * Class defines methods to generate the RequestId passed from the client-side to a service
 * to associate request/response call chains with the initial interaction (request) that occurred on the client-side.
 */
public final class RequestId {
    public final String mOriginId;
    public final String mInteractionId;
    public final String mParentInteractionId;
    public final int mDepth;

    public RequestId() {
        mDepth = 0;
        mParentInteractionId = "";
        // Example value: "CSM_<random UUID>_<epoch millis>", unique per instance.
        mInteractionId = "CSM" + "_" + UUID.randomUUID().toString() + "_" + System.currentTimeMillis();

        // Set the origin id to the interaction id, for the original client request
        mOriginId = mInteractionId;
    }

    /**
     * @return string representation in the format: <origin id>.<depth>.<parent interaction id>.<interaction id>
     */
    @Override
    public final String toString() {
        // With an empty parent the output has two adjacent dots: origin.0..interaction.
        return mOriginId
                + "."
                + mDepth
                + "."
                + mParentInteractionId
                + "."
                + mInteractionId;
    }
}
