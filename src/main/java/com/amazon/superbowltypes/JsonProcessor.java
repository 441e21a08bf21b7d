/*
 * Serializes objects to JSON through one shared Jackson ObjectMapper that is created on first use.
 * The mapper is built under the class lock, so concurrent first callers all get the same instance.
 */
package com.amazon.superbowltypes;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public final class JsonProcessor {
    private static ObjectMapper sObjectMapper;

    private static synchronized ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper;
        synchronized (JsonProcessor.class) {
            if (sObjectMapper == null) {
                sObjectMapper = new ObjectMapper();
                // On reading, unknown properties are ignored, enums are matched by toString, and
                // unrecognized enum values become null. A bean with no properties serializes to an
                // empty object instead of throwing.
                sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                sObjectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
                sObjectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
                sObjectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            }
            objectMapper = sObjectMapper;
        }
        return objectMapper;
    }

    public static String serializeQuietly(Object obj) {
        try {
            return getObjectMapper().writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Processing failures surface as an unchecked exception that wraps the Jackson error.
            throw new RuntimeException(e);
        }
    }
}
