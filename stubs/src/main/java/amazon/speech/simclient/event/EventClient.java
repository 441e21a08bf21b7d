/*
 * Stand-in for the voice service client library (amazon.speech.simclient.event): sends events to
 * the device's voice service. There is no voice service here: each event is kept in memory (the
 * outbox, in order) and logged, and the callback hears success once it is queued. An event without
 * metadata or payload is refused through onFailure.
 */
package amazon.speech.simclient.event;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventClient {
    private static final String TAG = "EventClient";

    /** One event handed to sendEvent. */
    public static final class SentEvent {
        public final EventMetadata metadata;
        public final String payload;

        SentEvent(EventMetadata metadata, String payload) {
            this.metadata = metadata;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return metadata + " " + payload;
        }
    }

    /** Every event sent in this process, in order. */
    public static final List<SentEvent> OUTBOX = Collections.synchronizedList(new ArrayList<SentEvent>());

    public final Context mContext;

    public EventClient(Context context) {
        mContext = context;
    }

    public void sendEvent(EventMetadata metadata, String payload, EventStatusCallback callback) {
        if (metadata == null || payload == null) {
            Log.w(TAG, "event refused: missing metadata or payload");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("metadata and payload are required"));
            }
            return;
        }
        SentEvent event = new SentEvent(metadata, payload);
        OUTBOX.add(event);
        Log.d(TAG, "event " + event);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
