/*
 * Lazily builds one Jackson mapper that ignores unknown JSON properties, then hands that same
 * instance to every later caller.
 */
package androidx.media3.ui;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Shrinker-merged helper: the shared Jackson mapper of the
 * voice-assistant event payloads.
 */
public final class EventPayloadObjectMapper {
    private static ObjectMapper sObjectMapper;

    private EventPayloadObjectMapper() {
    }

    /**
     * Synchronized so that two first callers cannot each build a mapper; once it exists, the
     * cached one is returned.
     */
    public static synchronized ObjectMapper getObjectMapper() {
        if (sObjectMapper == null) {
            sObjectMapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return sObjectMapper;
    }
}
