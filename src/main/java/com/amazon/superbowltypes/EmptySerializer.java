/*
 * Jackson serializer that ignores the value it is given and always writes an empty JSON object,
 * {}, so any type annotated to use it serializes to that payload.
 */
package com.amazon.superbowltypes;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Empty serializer.
 * Writes an empty JSON object as the payload.
 */
public final class EmptySerializer extends JsonSerializer<Object> {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        gen.writeEndObject();
    }
}
