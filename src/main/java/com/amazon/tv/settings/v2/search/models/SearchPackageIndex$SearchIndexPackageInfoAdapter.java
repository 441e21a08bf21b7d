/*
 * Gson serializer and deserializer that map JSON objects to and from the concrete package info
 * subclass. Reading dispatches on the "sourceType" string, and writing dispatches on the runtime
 * class, so subclass fields are kept in both directions.
 */
package com.amazon.tv.settings.v2.search.models;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

// Picks the concrete package info type from the "sourceType" member.
public final class SearchPackageIndex$SearchIndexPackageInfoAdapter implements JsonSerializer<SearchPackageIndex$SearchIndexPackageInfo>,
        JsonDeserializer<SearchPackageIndex$SearchIndexPackageInfo> {
    @Override
    public final SearchPackageIndex$SearchIndexPackageInfo deserialize(JsonElement json, Type typeOfT,
                                                                       JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The member must be present and must be a string primitive. Otherwise the null result of
        // get, or getAsString, throws.
        String sourceTypeStr = jsonObject.get("sourceType").getAsString();

        if (sourceTypeStr.equals("static_json")) {
            return context.deserialize(jsonObject, SearchPackageIndex$JsonPackageInfo.class);
        } else if (sourceTypeStr.equals("dynamic_data_provider")) {
            return context.deserialize(jsonObject, SearchPackageIndex$DataProviderServicePackageInfo.class);
        } else {
            // A new Gson with no registered adapters reads the object into the base type by field
            // reflection. Any other source type string therefore still yields an object.
            return new Gson().fromJson(jsonObject, SearchPackageIndex$SearchIndexPackageInfo.class);
        }
    }

    @Override
    public final JsonElement serialize(SearchPackageIndex$SearchIndexPackageInfo src, Type typeOfSrc,
                                       JsonSerializationContext context) {
        if (src instanceof SearchPackageIndex$JsonPackageInfo) {
            // Serializing under the concrete class writes the subclass's own fields, such as the
            // raw jsonName with any extension.
            return context.serialize(src, SearchPackageIndex$JsonPackageInfo.class);
        } else if (src instanceof SearchPackageIndex$DataProviderServicePackageInfo) {
            return context.serialize(src, SearchPackageIndex$DataProviderServicePackageInfo.class);
        } else {
            // Plain instances are written by a fresh Gson with no adapters, which uses reflection
            // over the base fields.
            return new Gson().toJsonTree(src, SearchPackageIndex$SearchIndexPackageInfo.class);
        }
    }
}
