/*
 * Reflection-based serializer that turns values, collections, arrays, maps and plain objects into
 * org.json values. It recurses into each element, map value or field. serializeObjectToJson wraps
 * it and returns the text form, or null when a JSONException is logged.
 */
package com.amazon.identity.mobi.common.utils.json;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {
    private static final String LOG_TAG = "JSONUtils";

    public static Object serializeObject(Object obj) throws JSONException {
        if (obj == null) {
            return null;
        }
        // Strings, numbers and booleans are already valid JSON values, so they are returned as
        // they are.
        if ((obj instanceof String) || (obj instanceof Number) || (obj instanceof Boolean)) {
            return obj;
        }
        JSONObject jSONObject;
        String name;
        // Existing JSON objects and arrays become their text, so when nested they appear as a JSON
        // string, not as nested structure.
        if (obj instanceof JSONObject) {
            return ((JSONObject) obj).toString();
        }
        if (obj instanceof JSONArray) {
            return ((JSONArray) obj).toString();
        }
        int i = 0;
        if (obj instanceof Collection) {
            JSONArray jSONArray = new JSONArray();
            for (Object next : (Collection) obj) {
                jSONArray.put(serializeObject(next));
            }
            return jSONArray;
        } else if (obj.getClass().isArray()) {
            JSONArray jSONArray2 = new JSONArray();
            int length = Array.getLength(obj);
            while (i < length) {
                jSONArray2.put(serializeObject(Array.get(obj, i)));
                i++;
            }
            return jSONArray2;
        } else if (obj instanceof Map) {
            jSONObject = new JSONObject();
            // Keys pass through String.valueOf, so a null key becomes "null", and keys that give
            // the same string overwrite each other.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                jSONObject.put(String.valueOf(entry.getKey()), serializeObject(entry.getValue()));
            }
            return jSONObject;
        } else {
            jSONObject = new JSONObject();
            // Only fields declared on the object's runtime class are read, static ones included,
            // and inherited fields are skipped. setAccessible lets private fields be read too.
            for (Field field : obj.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                name = field.getName();
                // A field named $jacocoData is never written to the JSON.
                if (!name.equals("$jacocoData")) {
                    Object obj2;
                    try {
                        obj2 = field.get(obj);
                    } catch (IllegalAccessException e) {
                        // An unreadable field is written as null, which org.json's put drops, so
                        // the key is left out.
                        e.printStackTrace();
                        obj2 = null;
                    }
                    // A leading m is dropped and the next letter lowered, so mErrorCode becomes
                    // errorCode, while a field named only m keeps its name.
                    if (name.length() > 1 && name.startsWith("m")) {
                        name = Character.toLowerCase(name.charAt(1)) + name.substring(2);
                    }
                    // A null value makes put remove the key, so null fields leave no key in the
                    // output.
                    jSONObject.put(name, serializeObject(obj2));
                }
            }
            return jSONObject;
        }
    }

    public static String serializeObjectToJson(Object obj) {
        String str = null;
        try {
            // The result is any of the serialized forms, and its toString gives the text.
            return serializeObject(obj).toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Fail to serialize object", e);
            return str;
        }
    }
}
