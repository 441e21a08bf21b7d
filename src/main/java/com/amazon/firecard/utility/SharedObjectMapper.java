package com.amazon.firecard.utility;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.impl.ClassNameIdResolver;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SharedObjectMapper {

    /**
     * The mapper.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Type ids read back may only name card classes, standard collections and value types.
     */
    public static final PolymorphicTypeValidator TYPE_VALIDATOR = BasicPolymorphicTypeValidator.builder()
            .allowIfSubType("com.amazon.firecard.")
            .allowIfSubType("java.util.")
            .allowIfSubType("java.lang.")
            .allowIfSubType("java.math.")
            .allowIfSubTypeIsArray()
            .build();

    static {
        /*
         * Set up the mapper to ignore null items when serializing.
         */
        final JsonInclude.Value serializationSettings = JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL);
        SharedObjectMapper.MAPPER.setDefaultPropertyInclusion(serializationSettings);

        /*
         * Set up the mapper to ignore unknown properties in a JSON-to-Map deserialization.
         */
        SharedObjectMapper.MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        /*
         * Tell the mapper to alphabetize the properties as it writes them, so that the output will be consistent.
         */
        SharedObjectMapper.MAPPER.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);

        /*
         * Restrict which members the mapper auto-detects (accessor kinds passed as unboxed enum values).
         */
        SharedObjectMapper.MAPPER.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        SharedObjectMapper.MAPPER.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

        /*
         * Use plain collection class names as type ids for List, Set and Map values.
         */
        final ClassNameIdResolver idResolver = new ClassNameIdResolver(SimpleType.constructUnsafe(Object.class), TypeFactory.defaultInstance(), TYPE_VALIDATOR) {
            @Override
            public final String idFromValue(final Object value) {
                final Class<?> c = value.getClass();
                if (List.class.isAssignableFrom(c)) {
                    return ArrayList.class.getName();
                } else if (Set.class.isAssignableFrom(c)) {
                    return HashSet.class.getName();
                } else if (Map.class.isAssignableFrom(c)) {
                    return HashMap.class.getName();
                }
                return super.idFromValue(value);
            }
        };
        final ObjectMapper.DefaultTypeResolverBuilder resolver = new ObjectMapper.DefaultTypeResolverBuilder(
                ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE, TYPE_VALIDATOR);
        resolver.init(JsonTypeInfo.Id.CLASS, idResolver).inclusion(JsonTypeInfo.As.WRAPPER_ARRAY);
        SharedObjectMapper.MAPPER.setDefaultTyping(resolver);
    }
}
