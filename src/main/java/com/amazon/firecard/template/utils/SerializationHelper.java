/*
 * Hands out one shared Jackson ObjectMapper for card models. It omits null properties, ignores
 * unknown JSON properties, orders properties alphabetically and reads and writes fields only.
 * Polymorphic values carry class names, checked by a shared type validator.
 */
package com.amazon.firecard.template.utils;

import com.amazon.firecard.utility.SharedObjectMapper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MutableConfigOverride;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;

import java.util.Map;

public final class SerializationHelper {

    
    public SerializationHelper() {
    }

    public static ObjectMapper getMapper() {
        // The class lock makes concurrent first calls see a single mapper assignment.
        synchronized (SerializationHelper.class) {
            if (mapper == null) {
                if (mapperProvider == null)
                    mapperProvider = new DefaultMapperProvider();
                // Touching MAPPER loads DefaultMapperProvider, whose static block builds and
                // configures the mapper once.
                mapper = DefaultMapperProvider.MAPPER;
            }
            return mapper;
        }
    }

    public static ObjectMapper mapper;
    public static DefaultMapperProvider mapperProvider;

    public static final class DefaultMapperProvider {

        public static final ObjectMapper MAPPER;

        static {
            ObjectMapper objectmapper = new ObjectMapper();
            JsonInclude.Include include = JsonInclude.Include.NON_NULL;
            // Null properties are left out on write, so absent fields read back as null.
            objectmapper.setDefaultPropertyInclusion(JsonInclude.Value.construct(include, include));
            // Reading JSON with extra fields does not fail; the extras are skipped.
            objectmapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectmapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
            // Accessor kinds are passed as unboxed enum values: hide everything, then expose fields
            objectmapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            objectmapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            // Polymorphic type ids may only name card model classes, standard collections and value types
            PolymorphicTypeValidator polymorphictypevalidator = SharedObjectMapper.TYPE_VALIDATOR;
            objectmapper.setPolymorphicTypeValidator(polymorphictypevalidator);
            // Default typing covers properties declared as Object or as a non-concrete type. For
            // these, the class name is written first in a two-element wrapper array, and that name
            // must pass the validator when read.
            ObjectMapper.DefaultTypeResolverBuilder builder = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE, polymorphictypevalidator);
            builder.withSettings(JsonTypeInfo.Value.construct(JsonTypeInfo.Id.CLASS, JsonTypeInfo.As.WRAPPER_ARRAY, null, null, false, null));
            objectmapper.setDefaultTyping(builder);
            // Assigned before the Map override below; since it is the same instance, the override
            // still applies.
            MAPPER = objectmapper;
            // Map values keep their null entries
            MutableConfigOverride override = objectmapper.configOverride(Map.class);
            override.setInclude(JsonInclude.Value.construct(include, JsonInclude.Include.ALWAYS));
        }
    }

}
