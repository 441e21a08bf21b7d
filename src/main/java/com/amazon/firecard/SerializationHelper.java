/*
 * Builds one static Jackson ObjectMapper, configured once at class load, that reads and writes
 * objects through their fields and embeds class names as type ids.
 */
package com.amazon.firecard;

import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.impl.ClassNameIdResolver;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains a shared Object mapper for the library.
 */
public final class SerializationHelper {
	public static final ObjectMapper mapper;

	static {
		mapper = new ObjectMapper();
		// Null properties, and null contents of maps and references, are left out of the output.
		mapper.setDefaultPropertyInclusion(
				JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
		// JSON properties with no matching field are skipped instead of failing the read.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Alphabetical property order keeps the written JSON stable whatever order the fields are
		// declared in.
		mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
		// Switches off detection of every accessor kind so that, together with the next call, only
		// fields of any visibility are serialized.
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		final TypeFactory f = TypeFactory.defaultInstance();
		// Maps collection implementations to plain JDK types in the type id
		final ClassNameIdResolver typeIdResolver = new ClassNameIdResolver(SimpleType
				.constructUnsafe(Object.class),
				f, SharedObjectMapper.TYPE_VALIDATOR) {
			// Any List is tagged as ArrayList, any Set as HashSet and any Map as HashMap, so an
			// unmodifiable or other list implementation is read back as an ArrayList. All other
			// values keep their own class name.
			@Override
			public String idFromValue(final Object value) {
				final Class<?> cls = value.getClass();
				if (List.class.isAssignableFrom(cls)) {
					return ArrayList.class.getName();
				}
				if (Set.class.isAssignableFrom(cls)) {
					return HashSet.class.getName();
				}
				if (Map.class.isAssignableFrom(cls)) {
					return HashMap.class.getName();
				}
				return super.idFromValue(value);
			}
		};
		ObjectMapper.DefaultTypeResolverBuilder b = new ObjectMapper.DefaultTypeResolverBuilder(
				ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE, SharedObjectMapper.TYPE_VALIDATOR);
		// Values whose declared type is Object or non-concrete are written as a two-element array
		// holding the type id and then the value, with subtypes checked by
		// SharedObjectMapper.TYPE_VALIDATOR.
		b.init(JsonTypeInfo.Id.CLASS, typeIdResolver).inclusion(JsonTypeInfo.As.WRAPPER_ARRAY);
		mapper.setDefaultTyping(b);
	}
}
